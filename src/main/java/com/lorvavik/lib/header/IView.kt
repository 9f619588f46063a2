/*
 * Pull header or footer contract: its view, state changes and drag offsets.
 */
package com.lorvavik.lib.header

import android.view.View

interface IView {

    val target: View

    fun notifyRefreshStateChange(state: Int)

    fun onScrollOffset(offset: Int)

}
