/*
 * Keeps the selection state of a container's children and dispatches each change to a selector
 * chosen by the child's mode bits. Selectors are registered once in init under the RADIO,
 * MULTIPLE, TOGGLE, CHECKED and UNCHECKED keys. setSelectView and resetSelectView pick the first
 * key whose bit is set in the child's mode. SelectResult holds the radio position, the
 * multi-select list and the last touched position, which setSelectList and the clear methods
 * update directly along with each child's isSelected flag.
 */
package com.lorvavik.teacher.phone.widgets.library.select

import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import com.lorvavik.teacher.phone.widgets.library.select.listener.OnSelectChangedListener
import com.lorvavik.teacher.phone.widgets.library.select.listener.OnSelectItemClickedListener
import com.lorvavik.teacher.phone.widgets.library.select.selector.AbsSelector
import com.lorvavik.teacher.phone.widgets.library.select.selector.CheckedSelector
import com.lorvavik.teacher.phone.widgets.library.select.selector.MultipleSelector
import com.lorvavik.teacher.phone.widgets.library.select.selector.RadioSelector
import com.lorvavik.teacher.phone.widgets.library.select.selector.ToggleSelector
import com.lorvavik.teacher.phone.widgets.library.select.selector.UncheckedSelector

/**
 * 选择帮助类
 * 使用策略模式实现不同选择状态的控制
 */
class SelectHelper {

    /**
     * The mode flags are single bits, so a child's mode can combine them. REVERSE has no selector
     * registered in init, so a mode carrying only that bit matches no selector.
     */
    companion object {
        /**
         * 单选控制
         */
        const val RADIO = 1

        /**
         * 多选控制
         */
        const val MULTIPLE = 2

        /**
         * 切换状态
         */
        const val TOGGLE = 8

        /**
         * 反转选择状态
         */
        const val REVERSE = 4

        /**
         * 选择状态为 true
         */
        const val CHECKED = 16

        /**
         * 选择状态为 false
         */
        const val UNCHECKED = 32
    }

    /**
     * 不同的选择策略
     */
    private val selectorItems = SparseArray<AbsSelector>()

    /**
     * 选择状态
     */
    internal val selectResult = SelectResult()

    /**
     * The initializer writes the backing field without running the setter, so multipleSelector,
     * which is declared later, is not touched during construction. Every later assignment is
     * forwarded to it.
     */
    internal var maxSelectCount: Int = Int.MAX_VALUE
        set(maxCount) {
            field = maxCount
            multipleSelector.setMaxSelectCount(maxCount)
        }

    var selectPosition: Int
        get() = selectResult.selectPosition
        /**
         * 改变选择项
         */
        internal set(selectPosition) {
            selectResult.selectPosition = selectPosition
        }

    /**
     * 设置子项的选择状态
     */
    internal fun setSelectView(parent: ViewGroup, selectView: View, fromUser: Boolean, performCallback: Boolean = true) {
        // The cast throws if the child lacks SelectLayoutParams, so only children laid out with
        // them may be passed here.
        val layoutParams = selectView.layoutParams as SelectLayoutParams
        val position = layoutParams.position
        val selectMode = layoutParams.selectMode
        val count = selectorItems.size()
        // SparseArray keeps its keys in ascending order, so the lowest matching bit wins. For
        // example, a mode of RADIO plus TOGGLE (1 + 8 = 9) checks key 1 first and is handled only
        // by the RadioSelector.
        for (index in 0 until count) {
            val key = selectorItems.keyAt(index)
            if ((selectMode and key) != 0) {
                val selector = selectorItems.get(key)
                selector.selectView(selectResult, parent, selectView, selectMode,
                        position, fromUser, performCallback)
                break
            }
        }
        // Runs whether or not a selector matched. The click listener receives the child's index in
        // the parent, which can differ from its layout position.
        selectResult.currentPosition = position
        selectListener?.onItemClick(parent, selectView, parent.indexOfChild(selectView), fromUser)
    }

    /**
     * 位置与子项记录的位置不同时更新当前操作的位置
     */
    internal fun setSelectView(parent: ViewGroup, selectView: View, fromUser: Boolean,
                               position: Int, performCallback: Boolean = true) {
        // Unlike the overload above, this calls no selector or listener. It only records the given
        // position as current when it differs from the position stored in the child's layout
        // params.
        val layoutParams = selectView.layoutParams as SelectLayoutParams
        val oldPosition = layoutParams.position
        if (oldPosition != position) {
            selectResult.currentPosition = position
        }
    }

    /**
     * 设置选择项
     */
    fun setSelectList(parent: ViewGroup, list: List<Int>) {
        // Performs a bulk replace without selector callbacks. It first deselects every child whose
        // mode has the MULTIPLE bit, then selects the listed entries, which are child indices in
        // the parent.
        selectResult.selectList.clear()
        for (index in 0 until parent.childCount) {
            val childView = parent.getChildAt(index)
            val layoutParams = childView.layoutParams
            if (layoutParams is SelectLayoutParams && (layoutParams.selectMode and MULTIPLE) != 0) {
                childView.isSelected = false
            }
        }
        for (index in list) {
            val childView = parent.getChildAt(index)
            // getChildAt yields null for an out-of-range index, so such entries select nothing,
            // yet they are still added to selectList below.
            if (childView != null) {
                val layoutParams = childView.layoutParams
                if (layoutParams is SelectLayoutParams && (layoutParams.selectMode and MULTIPLE) != 0) {
                    childView.isSelected = true
                }
            }
        }
        selectResult.selectList.addAll(list)
    }

    /**
     * 清除所有选择状态
     */
    internal fun clearSelection(parent: ViewGroup) {
        selectResult.selectPosition = -1
        selectResult.selectList.clear()
        for (index in 0 until parent.childCount) {
            val childView = parent.getChildAt(index)
            val layoutParams = childView.layoutParams
            if (layoutParams is SelectLayoutParams) {
                val selectMode = layoutParams.selectMode
                // Only a mode exactly equal to CHECKED stays selected after clearing. A mode that
                // combines CHECKED with other bits is deselected like the rest.
                if (CHECKED == selectMode) {
                    childView.isSelected = true
                } else {
                    childView.isSelected = false
                }
            }
        }
    }

    fun clearRadioSelection(parent: ViewGroup) {
        selectResult.selectPosition = -1
        for (index in 0 until parent.childCount) {
            val childView = parent.getChildAt(index)
            val layoutParams = childView.layoutParams
            // Matches only children whose mode is exactly RADIO, so combined modes such as RADIO
            // plus TOGGLE keep their flag.
            if (layoutParams is SelectLayoutParams
                    && RADIO == layoutParams.selectMode) {
                childView.isSelected = false
            }
        }
    }

    fun clearMultipleSelection(parent: ViewGroup) {
        selectResult.selectList.clear()
        for (index in 0 until parent.childCount) {
            val childView = parent.getChildAt(index)
            val layoutParams = childView.layoutParams
            // Uses an exact match on MULTIPLE, unlike the bit test in setSelectList, so children
            // with combined modes keep their flag.
            if (layoutParams is SelectLayoutParams
                    && MULTIPLE == layoutParams.selectMode) {
                childView.isSelected = false
            }
        }
    }

    /**
     * Returns the backing list itself, so changes made by the caller alter the stored selection.
     */
    fun getSelectList(): MutableList<Int> {
        return selectResult.selectList
    }

    /**
     * 获取当前操作的位置
     */
    val currentPosition: Int
        get() = selectResult.currentPosition

    /**
     * 获取指定子项的选择状态
     */
    fun isSelected(index: Int, parent: ViewGroup): Boolean {
        // An index past the last child reads as not selected.
        val childView = parent.getChildAt(index) ?: return false
        return childView.isSelected
    }

    /**
     * 重置选择项
     */
    internal fun resetSelectView(parent: ViewGroup, selectView: View) {
        val layoutParams = selectView.layoutParams
        if (layoutParams is SelectLayoutParams) {
            val selectMode = layoutParams.selectMode
            val count = selectorItems.size()
            for (index in 0 until count) {
                val key = selectorItems.keyAt(index)
                if ((selectMode and key) != 0) {
                    val selector = selectorItems.get(key)
                    selector.resetSelectView(parent, selectView)
                    break
                }
            }
        }
    }

    internal fun <T> addOnSelectChangeListener(selectMode: Int, listener: OnSelectChangedListener<T>) {
        // The mode must be exactly one registered key. Any other value, such as a combined mode,
        // gets null from the SparseArray, and the call then throws.
        selectorItems.get(selectMode).addOnSelectChangeListener(listener)
    }

    internal fun clearOnSelectChangeListener(selectMode: Int) {
        selectorItems.get(selectMode).clearSelectChangeListener()
    }

    private var selectListener: OnSelectItemClickedListener? = null

    internal fun setOnSelectItemClickedListener(listener: OnSelectItemClickedListener) {
        this.selectListener = listener
    }

    internal fun clearOnSelectItemClickedListener() {
        this.selectListener = null
    }

    /**
     * 是否恢复之前的选择状态
     */
    private var restoreInstance = true

    private val multipleSelector = MultipleSelector()

    init {
        selectorItems.put(RADIO, RadioSelector())
        selectorItems.put(MULTIPLE, multipleSelector)
        selectorItems.put(TOGGLE, ToggleSelector())
        selectorItems.put(CHECKED, CheckedSelector())
        selectorItems.put(UNCHECKED, UncheckedSelector())
    }
}
