/*
 * Drives a horizontal pull-to-refresh whose header sits just off the left edge of the layout.
 * onLayout places the header at negative x. onNestedPreScroll then shifts the BasePullToRefresh's
 * scrollX, and a negative scrollX reveals the header. Each pull step is capped and reduced by
 * calculateDragDistance, and controlRefreshHeader turns the new offset into a header state. The
 * layout is shared state: its scrollX picks the case and is also changed through scrollBy, and its
 * headerState is set before the header is told.
 */
package pulltorefresh.layout

import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import kotlin.math.roundToInt
import pulltorefresh.BasePullToRefresh
import pulltorefresh.header.IView
import pulltorefresh.state.RefreshState

class HorizontalLManager : ILayoutManager {
    private val TAG = "HorizontalLManager"
    override fun setNestedScrollAxes(): Int {
        return ViewCompat.SCROLL_AXIS_HORIZONTAL
    }

    override fun onNestedPreScroll(
        layout: ViewGroup,
        target: View,
        header: IView,
        dx: Int,
        dy: Int,
        consumed: IntArray
    ) {
        Log.d(TAG, "onNestedPreScroll scrollY = " + layout.scrollX + ",dy = " + dx)
        val refreshLayout = layout as BasePullToRefresh
        // At the target's left edge, when the mode only allows the end side, the call returns
        // without consuming, so the target keeps the scroll.
        if (dx < 0 && !ViewCompat.canScrollHorizontally(
                target,
                dx
            ) && refreshLayout.refreshMode.onlyEnableEnd()
        ) {
            Log.d(TAG, "禁止左啦操作")
            return
        }
        if (dx > 0 && !ViewCompat.canScrollHorizontally(
                target,
                dx
            ) && refreshLayout.refreshMode.onlyEnableStart()
        ) {
            Log.d(TAG, "禁止右啦操作")
            return
        }
        // Pull past the target's left edge. The reduced step goes into consumed[0] so the target
        // does not also scroll, and then the header state is recomputed.
        if (dx < 0 && !ViewCompat.canScrollHorizontally(target, dx)) {
            val dragDistance = calculateDragDistance(dx, refreshLayout, header.getTarget().measuredWidth)
            consumed[0] = dragDistance
            layout.scrollBy(dragDistance, 0)
            controlRefreshHeader(refreshLayout, header, dragDistance)
            Log.d(TAG, "往右拉操作 : " + ViewCompat.canScrollHorizontally(target, dx))
        } else if (dx > 0 && refreshLayout.scrollX < target.left) { // 往右啦之后 向左滑动的操作
            Log.d(TAG, "往右拉之后 左滑 : target.left =" + target.left)
            // Clamps the step so scrollX stops at target.left. For example, scrollX -30, dx 50 and
            // target.left 0 give 30. The return keeps the later blocks from also running.
            val min = if (refreshLayout.scrollX + dx > target.left) {
                // 回到正确的位置
                target.left - refreshLayout.scrollX
            } else {
                dx
            }
            consumed[0] = min
            layout.scrollBy(min, 0)
            controlRefreshHeader(refreshLayout, header, min)
            return
        }

        // 往左滑动的操作
        if (dx > 0 && !ViewCompat.canScrollHorizontally(target, dx)) {
            consumed[0] = dx
            layout.scrollBy(dx, 0)
        }
        // 往左拉之后 向右滑动的操作
        if (dx < 0 && refreshLayout.scrollX > 0) {
            // A step that would carry scrollX below 0 yields 0, so nothing is scrolled for it.
            val i = if (refreshLayout.scrollX + dx < 0) {
                0
            } else {
                dx
            }
            consumed[0] = i
            layout.scrollBy(i, 0)
        }
    }

    private fun controlRefreshHeader(
        refreshLayout: BasePullToRefresh,
        header: IView,
        dragDistance: Int
    ) {
        // With scrollX -120 and a 100 px header, abs is 120, which gives RELEASE_TO_REFRESH. The
        // header gets the enum ordinal, and onScrollOffset gets the step rather than the total.
        val abs = -refreshLayout.scrollX
        val headerWidth = header.getTarget().measuredWidth
        Log.d(TAG, "controlRefreshHeader : " + refreshLayout.scrollX + ",dx = " + dragDistance)
        if (abs > headerWidth) {
            refreshLayout.headerState = RefreshState.RELEASE_TO_REFRESH
            header.notifyRefreshStateChange(refreshLayout.headerState.ordinal)
        } else {
            refreshLayout.headerState = RefreshState.PULL
            header.notifyRefreshStateChange(refreshLayout.headerState.ordinal)
        }
        // 重新调整宽度
        header.onScrollOffset(dragDistance)
    }

    private fun calculateDragDistance(dx: Int, refreshLayout: BasePullToRefresh, headerWidth: Int): Int {
        // Caps the pull at headerWidth plus maxUpScroll before resistance. With scrollX -100, dx
        // -50, width 100 and maxUpScroll 30, 150 > 130, so the step becomes -30, and a factor of 2
        // rounds it to -15.
        var maxUpScrollDistance = dx
        if (-(refreshLayout.scrollX + maxUpScrollDistance) > headerWidth + refreshLayout.config
                .maxUpScroll
        ) {
            maxUpScrollDistance =
                -(refreshLayout.scrollX + refreshLayout.config
                    .maxUpScroll + headerWidth)
        }
        // 根据阻力系数计算实际滑动距离
        return (maxUpScrollDistance / refreshLayout.config.resistanceFactor).roundToInt()
    }

    override fun canNestedFling(layout: ViewGroup): Boolean {
        // Fling is claimed only while the header is pulled out.
        return layout.scrollX < 0
    }

    override fun canNestedScroll(nestedScrollAxes: Int): Boolean {
        return nestedScrollAxes and ViewCompat.SCROLL_AXIS_HORIZONTAL != 0
    }

    override fun onLayout(target: View, parentHeight: Int, parentWidth: Int) {
        // For parentHeight 200 and a header 50 tall, the header gets top 75 and bottom 125.
        val left = -target.measuredWidth
        val centerY = parentHeight / 2
        target.layout(left, centerY - target.measuredHeight / 2, 0, centerY + target.measuredHeight / 2)
    }

}
