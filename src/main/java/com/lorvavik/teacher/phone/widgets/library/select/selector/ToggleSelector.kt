/*
 * Selector that flips a view's selected state on every click and resets it to unselected. It
 * records nothing in SelectResult and ignores listeners.
 */
package com.lorvavik.teacher.phone.widgets.library.select.selector

import android.view.View
import android.view.ViewGroup

import com.lorvavik.teacher.phone.widgets.library.select.SelectResult
import com.lorvavik.teacher.phone.widgets.library.select.listener.OnSelectChangedListener

internal class ToggleSelector : AbsSelector() {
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
        // selectMode is ignored, so a second click always deselects, even without flag 4.
        selectView.isSelected = !selectView.isSelected
    }

    override fun <T> addOnSelectChangeListener(listener: OnSelectChangedListener<T>) {

    }

    override fun clearSelectChangeListener() {

    }
}
