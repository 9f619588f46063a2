/*
 * Selector that keeps every view unselected. Reset and select both clear isSelected, and
 * SelectResult is left untouched. Adding or clearing listeners does nothing.
 */
package com.lorvavik.teacher.phone.widgets.library.select.selector

import android.view.View
import android.view.ViewGroup

import com.lorvavik.teacher.phone.widgets.library.select.SelectResult
import com.lorvavik.teacher.phone.widgets.library.select.listener.OnSelectChangedListener

internal class UncheckedSelector : AbsSelector() {
    override fun resetSelectView(parent: ViewGroup, selectView: View) {
        selectView.isSelected = false
    }

    override fun selectView(
        selectResult: SelectResult,
        parent: ViewGroup,
        selectView: View,
        selectMode: Int,
        position: Int,
        fromUser: Boolean,
        performCallback: Boolean
    ) {
        // A click clears any selected state the view had, and nothing is recorded or reported to
        // listeners.
        selectView.isSelected = false
    }

    override fun <T> addOnSelectChangeListener(listener: OnSelectChangedListener<T>) {

    }

    override fun clearSelectChangeListener() {

    }
}
