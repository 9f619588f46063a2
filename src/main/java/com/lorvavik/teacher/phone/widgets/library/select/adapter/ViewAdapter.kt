/*
 * Holds a layout id and a fixed item list; subclasses fill one view per item in onBindView.
 */
package com.lorvavik.teacher.phone.widgets.library.select.adapter

import android.view.View

abstract class ViewAdapter<T>(val layout: Int, private val items: List<T>) {
    fun getItem(position: Int): T {
        return items[position]
    }

    val itemCount: Int
        get() = items.size

    abstract fun onBindView(view: View, item: T, position: Int)
}
