/*
 * Drives a horizontal load-more footer on a PtrRecycleViewPager by scrolling the pager. onLayout
 * parks the footer just right of the parent's width, so a positive scrollX reveals it.
 * onNestedPreScroll handles, in order, a resisted pull past the start edge, a scroll back toward
 * target.left, a pull past the end edge while the footer is not yet fully shown, and a scroll back
 * from a positive scrollX. The last two steps go through controlRefreshFooter, which sets
 * loadState on the pager and notifies the footer only while the pager can load more.
 */
package com.lorvavik.lib.layout

import android.support.v4.view.ViewCompat
import android.util.Log
import android.view.View
import android.view.ViewGroup

import com.lorvavik.lib.header.IView
import com.lorvavik.lib.recycleview.PtrRecycleViewPager
import com.lorvavik.lib.state.LoadMoreState

class HorizontalVpLayoutM : ILayoutManager {

    private val TAG = "HorizontalVpLayoutM"

    /**
     * Footer spans x from parentWidth to parentWidth + measuredWidth and is centred vertically.
     */
    override fun onLayout(target: View, parentHeight: Int, parentWidth: Int) {
        target.layout(
                parentWidth,
                (parentHeight / 2) - target.measuredHeight / 2,
                target.measuredWidth + parentWidth,
                parentHeight / 2 + target.measuredHeight / 2)
    }


    override fun canNestedScroll(nestedScrollAxes: Int) =
            nestedScrollAxes and ViewCompat.SCROLL_AXIS_HORIZONTAL != 0

    override fun onNestedPreScroll(
            layout: ViewGroup,
            target: View,
            footer: IView,
            dx: Int,
            dy: Int,
            consumed: IntArray) {
        Log.d(TAG, "onNestedPreScroll : dx = $dx, " +
                "ViewCompat= ${!ViewCompat.canScrollHorizontally(target, dx)}," +
                "consumed = ${consumed.indices},scrollY = ${layout.scrollX}, target.scrollY = ${target.scrollX}," +
                "target.top = ${target.left}")
        // The container must be a PtrRecycleViewPager; the cast throws otherwise.
        val pager = layout as PtrRecycleViewPager
        if (dx < 0 && !ViewCompat.canScrollHorizontally(target, dx)) {
            // The start-edge step is clamped so scrollX stops at -(footer width +
            // pager.maxUpScroll), then divided by pager.resistance and rounded; the footer is not
            // told about it.
            consumed[0] = calculateDragDistance(dx, pager, footer.target.measuredWidth)
            layout.scrollBy(consumed[0], 0)
            Log.d(TAG, "往右拉操作 : " + ViewCompat.canScrollHorizontally(target, dx))
        } else if (dx > 0 && pager.scrollX < target.left) {
            //往右拉之后左滑
            Log.d(TAG, "往右拉之后 左滑 : target.left =" + target.left)
            //判断左滑是否越界
            val newDx = if (pager.scrollX + dx > target.left) target.left - pager.scrollX else dx
            // The clamp stops at target.left, e.g. scrollX -20, target.left 0, dx 30 gives 20.
            consumed[0] = newDx
            layout.scrollBy(newDx, 0)
        }
        //表示正在往左拉
        if (dx > 0 && !ViewCompat.canScrollHorizontally(target, dx) && pager.scrollX < footer.target.measuredWidth) {
            // This is a separate if, so it can run in the same call after the branch above. It
            // takes the full dx without resistance, but only while scrollX is below the footer
            // width, so scrollX can overshoot that width by less than one dx.
            Log.d(TAG, "往左拉操作 : " + ViewCompat.canScrollHorizontally(target, dx))
            consumed[0] = dx
            layout.scrollBy(dx, 0)
            controlRefreshFooter(pager, footer, dx)
        }
        //越界处理
        if (dx < 0 && pager.scrollX > 0) {
            // Moves back by dx unless that would cross zero, then moves 0; consumed is overwritten
            // and the footer is updated with the value used.
            val values = if (pager.scrollX + dx < 0) 0 else dx
            consumed[0] = values
            layout.scrollBy(values, 0)
            controlRefreshFooter(pager, footer, values)
        }

    }

    /**处理最大值的问题**/
    private fun calculateDragDistance(dx: Int, layout: PtrRecycleViewPager, heightWidth: Int) =
            Math.round(((if (-(layout.scrollX + dx) > heightWidth + layout.maxUpScroll)
                -(layout.scrollX + layout.maxUpScroll + heightWidth)
            else dx) / layout.resistance))


    private fun controlRefreshFooter(layout: PtrRecycleViewPager, footer: IView, dx: Int) {
        val measuredWidth = footer.target.measuredWidth
        Log.d(TAG, "controlRefreshHeader : ${layout.scrollX},dx = $dx")
        // With load-more off, loadState and the footer stay untouched.
        if (layout.canLoadMore()) {
            // E.g. footer width 80, scrollX 90 gives RELEASE_TO_LOADING; scrollX 80 or less gives
            // NORMAL.
            if (layout.scrollX > measuredWidth) {
                layout.loadState = LoadMoreState.RELEASE_TO_LOADING
                footer.notifyRefreshStateChange(layout.loadState.ordinal)
            } else {
                layout.loadState = LoadMoreState.NORMAL
                footer.notifyRefreshStateChange(layout.loadState.ordinal)
            }
            footer.onScrollOffset(dx)
        }
    }

    override fun canNestedFling(layout: ViewGroup): Boolean {
        // Flings are claimed whenever the pager is scrolled in either direction.
        return layout.scrollX != 0
    }

    override fun setNestedScrollAxes() = ViewCompat.SCROLL_AXIS_HORIZONTAL
}
