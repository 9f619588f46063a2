/*
 * Drives vertical pull-to-refresh for BasePullToRefresh, with the header laid out above the top
 * edge. onNestedPreScroll shifts the layout's scrollY, and a negative scrollY reveals the header.
 * Pull steps are capped and reduced by calculateDragDistance, and controlRefreshHeader maps the
 * offset to PULL or RELEASE_TO_REFRESH. A positive offset at the bottom edge is only reduced by
 * resistance. Each call also records whether loading more is allowed, and canLoadMore() returns
 * that value until the next call.
 */
package pulltorefresh.layout

import android.util.Log
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import kotlin.math.roundToInt
import pulltorefresh.BasePullToRefresh
import pulltorefresh.header.IView
import pulltorefresh.state.RefreshLoadState
import pulltorefresh.state.RefreshState

class VerticalLManager : ILayoutManager {
    private val TAG = "VerticalLManager"

    /**
     * Rewritten at the start of every onNestedPreScroll, before any early return, so it reflects
     * the latest scroll step.
     */
    private var canLoadMore = true
    override fun canLoadMore(): Boolean {
        return canLoadMore
    }

    override fun setNestedScrollAxes(): Int {
        return ViewCompat.SCROLL_AXIS_VERTICAL
    }

    override fun onNestedPreScroll(
        layout: ViewGroup,
        target: View,
        header: IView,
        dx: Int,
        dy: Int,
        consumed: IntArray
    ) {
        val refreshLayout = layout as BasePullToRefresh
        Log.d(TAG, "onNestedPreScroll scrollY = " + refreshLayout.scrollY + ",dy = " + dy)
        // 判断是否能够加载更多
        canLoadMore =
            !ViewCompat.canScrollVertically(target, dy) || dy >= ViewConfiguration.get(target.context).scaledTouchSlop / 2

        // 正在刷新状态，不允许下拉
        if (refreshLayout.refreshLoadState == RefreshLoadState.REFRESH) {
            consumed[1] = dy
            return
        }

        // 禁止下拉的操作
        if (dy < 0 && !ViewCompat.canScrollVertically(
                target,
                dy
            ) && refreshLayout.refreshMode.onlyEnableEnd()
            || refreshLayout.refreshMode.disablePull()
        ) {
            return
        }
        if (refreshLayout.refreshMode.disablePull()) {
            Log.d(TAG, "禁止上啦操作")
            return
        }
        // Pull at the top edge. The step is capped and reduced, consumed so the target stays
        // still, and then the header state is refreshed.
        if (dy < 0 && !ViewCompat.canScrollVertically(target, dy)) {
            val dragDistance =
                calculateDragDistance(dy, refreshLayout, header.getTarget().measuredHeight)
            consumed[1] = dragDistance
            layout.scrollBy(0, dragDistance)
            controlRefreshHeader(refreshLayout, header, dragDistance)
            Log.d(TAG, "往下拉操作 : " + ViewCompat.canScrollVertically(target, dy))
        } else if (dy > 0 && refreshLayout.scrollY < target.top) { // 往下啦之后 向上滑动的操作
            Log.d(TAG, "往下拉之后 上滑 : target.top =" + target.top)
            // For example, scrollY -40, dy 60 and target.top 0 give 40, landing exactly on the
            // top. The return keeps the later blocks from also running.
            val min = if (refreshLayout.scrollY + dy > target.top) {
                // 回到正确的位置
                target.top - refreshLayout.scrollY
            } else {
                dy
            }
            consumed[1] = min
            layout.scrollBy(0, min)
            controlRefreshHeader(refreshLayout, header, min)
            return
        }
        // 往上滑动的操作
        if (dy > 0 && !ViewCompat.canScrollVertically(target, dy)) {
            // Past the bottom edge, dy is only divided by the resistance factor, with no cap and
            // no header update.
            val dragDistance =
                (dy / refreshLayout.config.resistanceFactor).roundToInt()

            consumed[1] = dragDistance
            layout.scrollBy(0, dragDistance)
        }

        // 往上拉之后 向下滑动的操作
        if (dy < 0 && refreshLayout.scrollY > 0) {
            // A step that would carry scrollY below 0 yields 0, so nothing is scrolled for it.
            val i = if (refreshLayout.scrollY + dy < 0) {
                0
            } else {
                dy
            }
            consumed[1] = i
            layout.scrollBy(0, i)
        }
    }

    private fun calculateDragDistance(
        dy: Int,
        refreshLayout: BasePullToRefresh,
        headerHeight: Int
    ): Int {
        var maxUpScrollDistance = dy
        // With scrollY -80, dy -40, header height 100 and maxUpScroll 10, 120 > 110, so the step
        // becomes -30, and a resistance factor of 2 rounds it to -15.
        if (-(refreshLayout.scrollY + maxUpScrollDistance) > headerHeight + refreshLayout.config.maxUpScroll) {
            maxUpScrollDistance =
                -(refreshLayout.scrollY + refreshLayout.config.maxUpScroll + headerHeight)
        }
        // 根据阻力系数计算实际滑动距离
        return (maxUpScrollDistance / refreshLayout.config.resistanceFactor).roundToInt()
    }

    /**
     * 刷新Header的变化
     * @param refreshLayout BasePullToRefresh
     * @param header IView
     * @param dragDistance Int
     */
    private fun controlRefreshHeader(
        refreshLayout: BasePullToRefresh,
        header: IView,
        dragDistance: Int
    ) {
        // abs is how far the header is pulled into view; beyond its full height the state becomes
        // RELEASE_TO_REFRESH. The header gets the enum ordinal and the step rather than the total.
        val abs = -refreshLayout.scrollY
        val headerHeight = header.getTarget().measuredHeight
        Log.d(TAG, "controlRefreshHeader : " + refreshLayout.scrollY + ",dy = " + dragDistance)
        // 判断是否处于下拉刷新或者松开刷新状态
        if (abs > headerHeight) {
            refreshLayout.headerState = RefreshState.RELEASE_TO_REFRESH
            header.notifyRefreshStateChange(refreshLayout.headerState.ordinal)
        } else {
            refreshLayout.headerState = RefreshState.PULL
            header.notifyRefreshStateChange(refreshLayout.headerState.ordinal)
        }
        // 重新调整高度
        header.onScrollOffset(dragDistance)
    }

    override fun canNestedFling(layout: ViewGroup): Boolean {
        // Fling is claimed whenever the layout is offset in either direction.
        return layout.scrollY < 0 || layout.scrollY > 0
    }

    override fun canNestedScroll(nestedScrollAxes: Int): Boolean {
        return nestedScrollAxes and ViewCompat.SCROLL_AXIS_VERTICAL != 0
    }

    override fun onLayout(target: View, parentHeight: Int, parentWidth: Int) {
        val centerX = parentWidth / 2
        // The header spans y from minus its height to 0 and is centered horizontally, so only a
        // negative scrollY shows it.
        target.layout(
            centerX - target.measuredWidth / 2, -target.measuredHeight,
            centerX + target.measuredWidth / 2, 0
        )
    }


}
