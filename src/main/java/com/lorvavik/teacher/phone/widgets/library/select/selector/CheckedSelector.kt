/*
 * Selector that keeps every view selected. Reset and select both set isSelected to true and never
 * touch the SelectResult. Adding or clearing listeners does nothing.
 */
package com.lorvavik.teacher.phone.widgets.library.select.selector

import android.view.View
import android.view.ViewGroup

import com.lorvavik.teacher.phone.widgets.library.select.SelectResult
import com.lorvavik.teacher.phone.widgets.library.select.listener.OnSelectChangedListener

internal class CheckedSelector : AbsSelector() {
    /**
     * Unlike the other selectors, reset leaves the view selected rather than cleared.
     */
    override fun resetSelectView(parent: ViewGroup, selectView: View) {
        selectView.isSelected = true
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
        selectView.isSelected = true
    }

    override fun <T> addOnSelectChangeListener(listener: OnSelectChangedListener<T>) {

    }

    override fun clearSelectChangeListener() {

    }
}
