/*
 * Callback that receives the new and previous selection values after a change.
 */
package com.lorvavik.teacher.phone.widgets.library.select.listener

import android.view.View

interface OnSelectChangedListener<T> {

    fun onSelectChanged(v: View, item: T, last: T, fromUser: Boolean)

}
