/*
 * Concrete ViewAdapter with an empty binding step, leaving each item's view unchanged.
 */
package com.lorvavik.teacher.phone.widgets.library.select.adapter

import android.view.View

class SimpleViewAdapter<T>(layout: Int, items: List<T>) : ViewAdapter<T>(layout, items) {

    override fun onBindView(view: View, item: T, position: Int) {
    }
}
