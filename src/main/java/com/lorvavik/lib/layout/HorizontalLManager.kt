/*
 * Drives a horizontal pull-to-refresh header on a BasePullToRefresh container by scrolling the
 * container itself. onLayout parks the header just left of x = 0, so a negative scrollX reveals
 * it. onNestedPreScroll runs before the child scrolls and decides, for each delta, whether the
 * container takes it: a resisted pull past the child's start edge, a scroll back toward
 * target.left, or a move past the end edge. Each header step goes through controlRefreshHeader,
 * which writes headerState on the container and tells the header view.
 */
package com.lorvavik.lib.layout

import android.support.v4.view.ViewCompat
import android.util.Log
import android.view.View
import android.view.ViewGroup

import com.lorvavik.lib.BasePullToRefresh
import com.lorvavik.lib.header.IView
import com.lorvavik.lib.state.RefreshState

import kotlin.math.roundToInt

class HorizontalLManager : ILayoutManager {

    private val TAG = "HorizontalLManager"

    /**
     * Header spans x from -measuredWidth to 0 and is centred vertically, e.g. a 100-wide, 40-tall
     * header in a 300-tall parent sits at (-100, 130, 0, 170).
     */
    override fun onLayout(target: View, parentHeight: Int, parentWidth: Int) {
        target.layout(
                -target.measuredWidth,
                (parentHeight / 2) - target.measuredHeight / 2,
                0,
                parentHeight / 2 + target.measuredHeight / 2)
    }

    /**
     * Flings are claimed only while the header is at least partly revealed (scrollX below zero).
     */
    override fun canNestedFling(layout: ViewGroup): Boolean {
        return layout.scrollX < 0
    }

    override fun onNestedPreScroll(
            layout: ViewGroup,
            target: View,
            header: IView,
            dx: Int,
            dy: Int,
            consumed: IntArray) {
        // Header width is the release-to-refresh threshold and the base of the pull limit.
        val heightWidth = header.target.measuredWidth
        Log.d(TAG, "onNestedPreScroll scrollY = ${layout.scrollX},dy = $dx")
        // The container must be a BasePullToRefresh; any other ViewGroup makes this cast throw.
        val refresh = layout as BasePullToRefresh

        // When only the end direction is enabled, a pull at the start edge returns here with
        // consumed unchanged, so the over-bound step at the bottom is skipped too.
        if (dx < 0 && !ViewCompat.canScrollHorizontally(target, dx) && refresh.refreshMode.onlyEnableEnd()) {
            Log.d(TAG, "禁止左啦操作")
            return
        }
        // Same for the end edge when only the start direction is enabled.
        if (dx > 0 && !ViewCompat.canScrollHorizontally(target, dx) && refresh.refreshMode.onlyEnableStart()) {
            Log.d(TAG, "禁止右啦操作")
            return
        }

        if (dx < 0 && !ViewCompat.canScrollHorizontally(target, dx)) {
            //往右拉 RecyclerView
            val newDx = calculateDragDistance(dx, layout, heightWidth)
            // consumed gets the scaled step, not dx: the step is clamped so scrollX stops at
            // -(header width + config.maxUpScroll), then divided by config.resistanceFactor and
            // rounded. E.g. width 100, maxUpScroll 50, scrollX -140, dx -20: the limit gives -10,
            // and a factor of 2 makes -5.
            consumed[0] = newDx
            layout.scrollBy(newDx, 0)
            controlRefreshHeader(layout, header, newDx)
            Log.d(TAG, "往右拉操作 : " + ViewCompat.canScrollHorizontally(target, dx))
        } else if (dx > 0 && refresh.scrollX < target.left) {
            //往右拉之后左滑
            Log.d(TAG, "往右拉之后 左滑 : target.left =" + target.left)
            //判断左滑是否越界
            val newDx = if (refresh.scrollX + dx > target.left) target.left - refresh.scrollX else dx
            // The clamp keeps scrollX from passing target.left, e.g. scrollX -30, target.left 0,
            // dx 50 gives 30.
            consumed[0] = newDx
            layout.scrollBy(newDx, 0)
            controlRefreshHeader(layout, header, newDx)
        } else if (dx > 0 && !ViewCompat.canScrollHorizontally(target, dx)) {
            // The full dx is consumed here with no resistance and no header update.
            //往左拉
            consumed[0] = dx
            layout.scrollBy(dx, 0)
        }
        //越界处理
        if (dx < 0 && refresh.scrollX > 0) {
            // With scrollX already positive and a negative delta, the container moves by dx unless
            // that would cross zero, in which case it consumes and moves 0; this overwrites any
            // consumed value set above, e.g. scrollX 30, dx -10 moves to 20.
            val values = if (refresh.scrollX + dx < 0) 0 else dx
            consumed[0] = values
            layout.scrollBy(values, 0)
        }

    }

    private fun controlRefreshHeader(layout: BasePullToRefresh, header: IView, dx: Int) {
        // A positive offset is how much of the header is showing.
        val scrollOffset = -layout.scrollX
        val measuredWidth = header.target.measuredWidth
        Log.d(TAG, "controlRefreshHeader : ${layout.scrollX},dx = $dx")
        // Only strictly beyond the header width means release-to-refresh; an offset equal to the
        // width still counts as PULL. The header receives the state's ordinal, not the enum.
        if (scrollOffset > measuredWidth) {
            layout.headerState = RefreshState.RELEASE_TO_REFRESH
            header.notifyRefreshStateChange(layout.headerState.ordinal)
        } else {
            layout.headerState = RefreshState.PULL
            header.notifyRefreshStateChange(layout.headerState.ordinal)
        }
        // The header gets this step's delta, not the total offset.
        header.onScrollOffset(dx)
    }


    /**处理最大值的问题**/
    private fun calculateDragDistance(dx: Int, layout: BasePullToRefresh, heightWidth: Int) =
            ((if (-(layout.scrollX + dx) > heightWidth + layout.config.maxUpScroll)
                -(layout.scrollX + layout.config.maxUpScroll + heightWidth)
            else dx) / layout.config.resistanceFactor).roundToInt()


    /**
     * Accepts any axes mask that includes the horizontal bit.
     */
    override fun canNestedScroll(nestedScrollAxes: Int) =
            nestedScrollAxes and ViewCompat.SCROLL_AXIS_HORIZONTAL != 0

    override fun setNestedScrollAxes() = ViewCompat.SCROLL_AXIS_HORIZONTAL

}
