/*
 * Multi-choice selector that tracks selected positions in SelectResult.selectList and caps how
 * many can be held at a settable maximum. After each click it notifies listeners with the current
 * list and a snapshot of the list as it was before.
 */
package com.lorvavik.teacher.phone.widgets.library.select.selector

import android.view.View
import android.view.ViewGroup

import com.lorvavik.teacher.phone.widgets.library.select.SelectResult
import com.lorvavik.teacher.phone.widgets.library.select.listener.OnSelectChangedListener

internal class MultipleSelector : AbsSelector() {

    /**
     * Starts at Int.MAX_VALUE, so there is no practical cap until setMaxSelectCount lowers it.
     */
    private var selectCount: Int = Int.MAX_VALUE
    private val maxSelectCount: Int get() = selectCount

    private val listenerList: MutableList<OnSelectChangedListener<List<Int>>> = mutableListOf()

    init {
        setMaxSelectCount(Int.MAX_VALUE)
    }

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
        // Mode flag 4: a click toggles the selection instead of always selecting
        if (selectMode and 4 != 0) {
            selectView.isSelected = !selectView.isSelected
        } else {
            selectView.isSelected = true
        }

        // Snapshot taken before any change and passed to listeners as the previous value;
        // selectList itself is passed as the new value.
        val list = result.selectList.toList()

        if (selectView.isSelected) {
            // Example with max 2 and list [0,3]: selecting 5 fails the size check and is not in
            // the list, so the view is unselected again and the list stays [0,3]. Clicking 3 again
            // without toggling keeps it selected and unchanged.
            if (result.selectList.size < maxSelectCount && !result.selectList.contains(position)) {
                result.selectList.add(position)
            } else if (!result.selectList.contains(position)) {
                selectView.isSelected = false
            }
        } else {
            result.selectList.remove(position)
        }

        // Listeners are still called when the cap rejected the click and the list did not change.
        if (performCallback) {
            listenerList.forEach {
                it.onSelectChanged(selectView, result.selectList, list, fromUser)
            }
        }

    }

    internal fun setMaxSelectCount(selectCount: Int) {
        this.selectCount = selectCount
    }

    override fun <T> addOnSelectChangeListener(listener: OnSelectChangedListener<T>) {
        // Unchecked cast: a listener must accept List<Int>, because selectView passes selectList
        // and a list copy.
        listenerList.add(listener as OnSelectChangedListener<List<Int>>)
    }

    override fun clearSelectChangeListener() {
        listenerList.clear()
    }
}
