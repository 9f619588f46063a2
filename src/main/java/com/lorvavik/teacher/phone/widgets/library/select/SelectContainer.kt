/*
 * Describes a container whose children can be selected, with a SelectHelper holding the selection
 * state and the selector strategies. Implementers supply child lookup and the set and clear
 * operations. The default methods save and restore the radio position and multi-select list
 * through SelectSavedState. They also forward listener registration to the helper under the RADIO
 * or MULTIPLE key.
 */
package com.lorvavik.teacher.phone.widgets.library.select

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import com.lorvavik.teacher.phone.widgets.library.select.layout.SelectSavedState
import com.lorvavik.teacher.phone.widgets.library.select.listener.OnSelectChangedListener
import com.lorvavik.teacher.phone.widgets.library.select.listener.OnSelectItemClickedListener

/**
 * 具备选择功能的容器接口
 */
interface SelectContainer {

    /**
     * Every default method below reads or writes selection state through this helper.
     */
    val selectHelper: SelectHelper

    /**
     * 获取指定位置的 child view
     */
    fun getSelectView(index: Int): View?

    /**
     * 判断 child view 是否为选择状态
     */
    fun isSelected(childView: View) = childView.isSelected

    /**
     * 设置指定位置 child view 为选择状态
     */
    fun setSelectPosition(position: Int)

    /**
     * 设置多个 child view 为选择状态
     */
    fun setSelectList(list: List<Int>)

    /**
     * 清除所有选择状态
     */
    fun clearSelection()

    /**
     * 保存当前选择状态
     */
    fun saveInstanceState(superState: Parcelable?, extras: Bundle? = null): Parcelable? {
        // Without a parent state nothing is wrapped and null is returned, so the selection is not
        // saved either.
        return if (superState != null) {
            val state = SelectSavedState(superState)
            state.position = selectHelper.selectPosition
            // The saved state receives the helper's backing list, not a copy made here.
            state.selectList = selectHelper.getSelectList()
            state.bundle = extras
            return state
        } else null
    }

    /**
     * 恢复之前保存的选择状态
     */
    fun restoreInstanceState(state: SelectSavedState) {
        // A saved radio position takes precedence. The list is restored only when the position is
        // -1 and the list is non-empty; for example, position 2 with list [0, 3] restores just
        // position 2.
        if (-1 != state.position) {
            setSelectPosition(state.position)
        } else if (true == state.selectList?.isNotEmpty()) {
            setSelectList(state.selectList as List<Int>)
        }
    }

    /**
     * 设置单选监听器
     */
    fun setOnRadioSelectListener(listener: OnSelectChangedListener<Int>) {
        selectHelper.addOnSelectChangeListener(SelectHelper.RADIO, listener)
    }

    /**
     * 移除单选监听器
     */
    fun cleanRadioSelectListener() {
        selectHelper.clearOnSelectChangeListener(SelectHelper.RADIO)
    }

    /**
     * 设置多选监听器
     */
    fun setOnMultipleSelectListener(listener: OnSelectChangedListener<List<Int>>) {
        selectHelper.addOnSelectChangeListener(SelectHelper.MULTIPLE, listener)
    }

    /**
     * 移除多选监听器
     */
    fun cleanMultipleSelectListener(listener: OnSelectChangedListener<List<Int>>) {
        selectHelper.clearOnSelectChangeListener(SelectHelper.MULTIPLE)
    }

    /**
     * 设置被选择 item 的监听器
     * 点击可获取到被点击的 item，和单个 item 的点击事件不冲突
     */
    fun setOnSelectItemClickedListener(listener: OnSelectItemClickedListener) {
        selectHelper.setOnSelectItemClickedListener(listener)
    }

    /**
     * 移除被选择 item 的监听器
     */
    fun clearOnSelectItemClickedListener() {
        selectHelper.clearOnSelectItemClickedListener()
    }

}
