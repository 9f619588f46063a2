/*
 * Drives a horizontal load-more for a PtrRecycleViewPager, with the footer laid out just past the
 * layout's right edge. onNestedPreScroll moves the pager's scrollX. A positive offset reveals the
 * footer and goes through controlRefreshFooter, which sets loadState and tells the footer only
 * while canLoadMore() is true. A negative offset at the target's left edge is capped and reduced
 * by calculateDragDistance, using the pager's maxUpScroll and resistance. The cases are separate
 * if blocks, so one call can run more than one of them, each overwriting consumed[0].
 */
package pulltorefresh.layout

import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import pulltorefresh.header.IView
import pulltorefresh.recycleview.PtrRecycleViewPager
import pulltorefresh.state.LoadMoreState

class HorizontalVpLayoutM : ILayoutManager {
    private val TAG = "HorizontalVpLayoutM"
    override fun setNestedScrollAxes(): Int {
        return ViewCompat.SCROLL_AXIS_HORIZONTAL
    }

    override fun onNestedPreScroll(
        layout: ViewGroup,
        target: View,
        footer: IView,
        dx: Int,
        dy: Int,
        consumed: IntArray
    ) {
        Log.d(
            TAG, "onNestedPreScroll : dx = " + dx + ", ViewCompat= " +
                    !ViewCompat.canScrollHorizontally(
                        target,
                        dx
                    ) + ",consumed = " + consumed.indices +
                    ",scrollY = " + layout.scrollX + ", target.scrollY = " + target.scrollX + ",target.top = " + target.left
        )
        val refreshLayout = layout as PtrRecycleViewPager
        // Left-edge pull: the step is capped and reduced, and the footer is not notified.
        if (dx < 0 && !ViewCompat.canScrollHorizontally(target, dx)) {
            val dragDistance = calculateDragDistance(dx, refreshLayout, footer.getTarget().measuredWidth)
            consumed[0] = dragDistance
            layout.scrollBy(dragDistance, 0)
            Log.d(TAG, "往右拉操作 : " + ViewCompat.canScrollHorizontally(target, dx))
        } else if (dx > 0 && refreshLayout.scrollX < target.left) { // 往右啦之后 向左滑动的操作
            Log.d(TAG, "往右拉之后 左滑 : target.left =" + target.left)
            // Clamps so scrollX stops at target.left. There is no return here, so the blocks below
            // are still checked in the same call.
            val min = if (refreshLayout.scrollX + dx > target.left) {
                // 回到正确的位置
                target.left - refreshLayout.scrollX
            } else {
                dx
            }
            consumed[0] = min
            layout.scrollBy(min, 0)
        }

        // 往左滑动的操作
        if (dx > 0 && !ViewCompat.canScrollHorizontally(target, dx) &&
            refreshLayout.scrollX < footer.getTarget().measuredWidth
        ) {
            Log.d(TAG, "往左拉操作 : " + ViewCompat.canScrollHorizontally(target, dx))
            consumed[0] = dx
            layout.scrollBy(dx, 0)
            controlRefreshFooter(refreshLayout, footer, dx)
        }
        // 往左拉之后 向右滑动的操作
        if (dx < 0 && refreshLayout.scrollX > 0) {
            // A step that would carry scrollX below 0 yields 0, so nothing is scrolled, and the
            // footer is still updated with offset 0.
            val i = if (refreshLayout.scrollX + dx < 0) {
                0
            } else {
                dx
            }
            consumed[0] = i
            layout.scrollBy(i, 0)
            controlRefreshFooter(refreshLayout, footer, i)
        }
    }

    override fun canNestedFling(layout: ViewGroup): Boolean {
        // Fling is claimed with the layout offset to either side, footer shown or left-edge pull.
        return layout.scrollX != 0
    }

    override fun canNestedScroll(nestedScrollAxes: Int): Boolean {
        return nestedScrollAxes and ViewCompat.SCROLL_AXIS_HORIZONTAL != 0
    }

    override fun onLayout(target: View, parentHeight: Int, parentWidth: Int) {
        // The footer spans x from parentWidth to parentWidth plus its width and is centered
        // vertically, so only a positive scrollX shows it.
        val centerY = parentHeight / 2
        target.layout(
            parentWidth, centerY - target.measuredHeight / 2,
            parentWidth + target.measuredWidth, centerY + target.measuredHeight / 2
        )
    }

    private fun calculateDragDistance(dx: Int, refreshLayout: PtrRecycleViewPager, footerWidth: Int): Int {
        var maxUpScrollDistance = dx
        // Caps the total pull, -(scrollX + step), at footerWidth plus maxUpScroll, then divides by
        // resistance and rounds.
        if (-(refreshLayout.scrollX + maxUpScrollDistance) > footerWidth + refreshLayout.maxUpScroll) {
            maxUpScrollDistance =
                -(refreshLayout.scrollX + refreshLayout.maxUpScroll + footerWidth)
        }
        // 根据阻力系数计算实际滑动距离
        return Math.round(maxUpScrollDistance / refreshLayout.resistance)
    }

    private fun controlRefreshFooter(
        refreshLayout: PtrRecycleViewPager,
        footer: IView,
        dragDistance: Int
    ) {
        val footerWidth = footer.getTarget().measuredWidth
        Log.d(TAG, "controlRefreshHeader : " + refreshLayout.scrollX + ",dx = " + dragDistance)
        // 必须要能够执行加载更多
        if (refreshLayout.canLoadMore()) {
            if (refreshLayout.scrollX > footerWidth) {
                refreshLayout.loadState = LoadMoreState.RELEASE_TO_LOADING
                footer.notifyRefreshStateChange(refreshLayout.loadState.ordinal)
            } else {
                refreshLayout.loadState = LoadMoreState.NORMAL
                footer.notifyRefreshStateChange(refreshLayout.loadState.ordinal)
            }
            // 重新调整宽度
            footer.onScrollOffset(dragDistance)
        }
    }

}
