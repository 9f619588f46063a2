/*
 * Supplies SelectLayout with its items: for each list position it creates and binds a view,
 * chooses the layout orientation (vertical unless overridden), and declares onSelectChanged for
 * updating a view when its selection state changes.
 */
package com.lorvavik.teacher.phone.widgets.library.select.layout

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.LinearLayoutCompat

/**
 * 选择框的适配器
 */
abstract class SelectAdapter<T>(private val items: List<T>) {
    fun getItem(position: Int): T {
        return items[position]
    }

    val itemCount: Int
        get() = items.size


    open fun getOrientation(): Int {
        return LinearLayoutCompat.VERTICAL
    }

    abstract fun onCreateSelectView(parent: ViewGroup, position: Int): View
    abstract fun onBindSelectView(v: View, position: Int)
    abstract fun onSelectChanged(v: View, position: Int, selected: Boolean)
}
