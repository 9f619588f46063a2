/*
 * Single-choice selector that stores the chosen position in SelectResult.selectPosition, with -1
 * meaning none. Selecting a new view unselects the view that a SelectContainer parent returns for
 * the old position. Listeners then receive the new and previous positions.
 */
package com.lorvavik.teacher.phone.widgets.library.select.selector

import android.view.View
import android.view.ViewGroup

import com.lorvavik.teacher.phone.widgets.library.select.SelectContainer
import com.lorvavik.teacher.phone.widgets.library.select.SelectResult
import com.lorvavik.teacher.phone.widgets.library.select.listener.OnSelectChangedListener

internal class RadioSelector : AbsSelector() {

    private val listenerList: MutableList<OnSelectChangedListener<Int>> = mutableListOf()

    override fun resetSelectView(parent: ViewGroup, selectView: View) {
        selectView.isSelected = false
    }

    override fun selectView(
        result: SelectResult,
        parent: ViewGroup,
        selectView: View,
        selectMode: Int,
        position: Int,
        fromUser: Boolean,
        performCallback: Boolean
    ) {
        // State before the click; only a view that was not already selected triggers clearing the
        // old selection.
        val selected = selectView.isSelected
        // Mode flag 4: a click toggles the selection instead of always selecting
        if (selectMode and 4 != 0) {
            selectView.isSelected = !selectView.isSelected
        } else {
            selectView.isSelected = true
        }

        // Example: position 2 is selected and the user clicks unselected view 5. The view at 2 is
        // unselected and selectPosition becomes 5. In toggle mode, clicking 5 again skips this
        // block and sets selectPosition to -1.
        if (!selected && position != result.selectPosition && parent is SelectContainer) {
            parent.getSelectView(result.selectPosition)?.apply {
                // Keeps the just-clicked view selected if the container returns it for the old
                // position.
                if (selectView != this) {
                    this.isSelected = false
                }
            }
        }

        val selectPosition = result.selectPosition
        if (!selectView.isSelected) {
            result.selectPosition = -1
        } else {
            result.selectPosition = position
        }

        if (performCallback) {
            listenerList.forEach {
                it.onSelectChanged(selectView, result.selectPosition, selectPosition, fromUser)
            }
        }
    }

    override fun <T> addOnSelectChangeListener(listener: OnSelectChangedListener<T>) {
        // Unchecked cast: a listener must accept Int, since it receives selectPosition values,
        // including -1.
        listenerList.add(listener as OnSelectChangedListener<Int>)
    }

    override fun clearSelectChangeListener() {
        listenerList.clear()
    }

}
