/*
 * Layout strategy a pull container delegates to: placing its header or footer, nested-scroll axes
 * and flings, and consuming pre-scroll deltas.
 */
package com.lorvavik.lib.layout

import android.view.View
import android.view.ViewGroup

import com.lorvavik.lib.header.IView

/**
 * 布局修改的接口类
 */
interface ILayoutManager {

    fun onLayout(target: View, parentHeight: Int, parentWidth: Int)

    /**
     * Defaults to true.
     */
    fun canLoadMore() = true

    fun canNestedScroll(nestedScrollAxes: Int): Boolean

    fun canNestedFling(layout: ViewGroup): Boolean

    fun onNestedPreScroll(
            layout: ViewGroup,
            target: View,
            header: IView,
            dx: Int,
            dy: Int,
            consumed: IntArray)

    fun setNestedScrollAxes(): Int

}
