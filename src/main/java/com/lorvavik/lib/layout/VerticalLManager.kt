/*
 * Drives a vertical pull-to-refresh container by handling nested pre-scroll events from a child
 * view. onNestedPreScroll decides how much of each dy the container consumes and scrolls the
 * container by that amount. For pulls past the top, it also updates the header's refresh state
 * through controlRefreshHeader. The container's scrollY is the shared state: negative values
 * expose the header above the content, and positive values overscroll past the bottom.
 */
package com.lorvavik.lib.layout

import android.support.v4.view.ViewCompat
import android.util.Log
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import com.lorvavik.lib.BasePullToRefresh
import com.lorvavik.lib.header.IView
import com.lorvavik.lib.state.RefreshLoadState
import com.lorvavik.lib.state.RefreshState
import kotlin.math.roundToInt

class VerticalLManager : ILayoutManager {
    private val TAG = "VerticalLManager"
    override fun setNestedScrollAxes(): Int {
        return ViewCompat.SCROLL_AXIS_VERTICAL
    }

    override fun onLayout(target: View, parentHeight: Int, parentWidth: Int) {
        // Centers the header horizontally and places it wholly above the container's top edge,
        // from -measuredHeight to 0, so it shows only at negative scrollY.
        target.layout(parentWidth / 2 - target.measuredWidth / 2, -target.measuredHeight, parentWidth / 2 + target.measuredWidth / 2, 0)
    }

    override fun canNestedFling(layout: ViewGroup): Boolean {
        // True whenever the container is offset in either direction, meaning scrollY is nonzero.
        return layout.scrollY < 0 || layout.scrollY > 0
    }

    override fun canNestedScroll(nestedScrollAxes: Int): Boolean {
        return nestedScrollAxes and ViewCompat.SCROLL_AXIS_VERTICAL != 0
    }

    private fun controlRefreshHeader(layout: BasePullToRefresh, header: IView, dy: Int) {
        // Negating scrollY gives the visible pull distance, so a 100 px header reaches
        // RELEASE_TO_REFRESH only once scrollY drops below -100.
        val scrollY = -layout.scrollY
        val measuredHeight = header.target.measuredHeight

        Log.d(TAG, "controlRefreshHeader : " + layout.scrollY + ",dy = " + dy)
        if (scrollY > measuredHeight) {
            layout.headerState = RefreshState.RELEASE_TO_REFRESH
            header.notifyRefreshStateChange(layout.headerState.ordinal)
        } else {
            layout.headerState = RefreshState.PULL
            header.notifyRefreshStateChange(layout.headerState.ordinal)
        }
        header.onScrollOffset(dy)
    }

    override fun onNestedPreScroll(layout: ViewGroup, target: View, header: IView, dx: Int, dy: Int, consumed: IntArray) {
        val layout = layout as BasePullToRefresh
        var dy = dy
        Log.d(TAG, "onNestedPreScroll scrollY = " + layout.scrollY + ",dy = " + dy)
        // While the child can still scroll in dy's direction, the flag is set only when dy is at
        // least half the touch slop; otherwise it is true.
        canLoadMore = if (ViewCompat.canScrollVertically(target, dy))
            dy >= ViewConfiguration.get(target.context).scaledTouchSlop / 2
        else
            true

        // During an active refresh all of dy is consumed, so the child does not scroll under the
        // header.
        if (layout.refreshLoadState == RefreshLoadState.REFRESH) {
            consumed[1] = dy
            return
        }

        if (dy < 0 && !ViewCompat.canScrollVertically(target, dy) && layout.refreshMode.onlyEnableEnd()) {
            return
        }

        if (layout.refreshMode.disablePull()) {
            return
        }
        if (dy < 0 && !ViewCompat.canScrollVertically(target, dy)) {
            if (layout.refreshMode.disablePull()) {
                Log.d(TAG, "禁止上啦操作")
                return
            }
            //往下拉
            //计算 拉动dy时需要的偏移量
            var consumedSize = calculateDragDistance(dy, layout, header.target.measuredHeight)
            consumed[1] = consumedSize
            layout.scrollBy(0, consumedSize)
            //设置为下拉状态则要判断是否能进行刷新
            controlRefreshHeader(layout, header, consumedSize)
            Log.d(TAG, "往下拉操作 : " + ViewCompat.canScrollVertically(target, dy))
        } else if (dy > 0 && layout.scrollY < target.top) {
            //取消拉动
            Log.d(TAG, "往下拉之后 上滑 : target.top =" + target.top)
            // Caps consumption so scrollY stops at target.top; with scrollY -30, top 0 and dy 50,
            // only 30 is consumed.
            var consumedSize = if (layout.scrollY + dy > target.top) {
                target.top - layout.scrollY
            } else {
                dy
            }
            consumed[1] = consumedSize
            layout.scrollBy(0, consumedSize)
            controlRefreshHeader(layout, header, consumedSize)
            return
        }

        //在滑到底部时还在滑动时减慢效果
        if (dy > 0 && !ViewCompat.canScrollVertically(target, dy)) {
            // Damps overscroll at the bottom; with a factor of 2, a dy of 9 gives 4.5, which
            // rounds to 5.
            consumed[1] = (dy / layout.config.resistanceFactor).roundToInt()
            layout.scrollBy(0, consumed[1])
        }
        //上滑超出后往回滑动时收回偏移
        if (dy < 0 && layout.scrollY > 0) {
            consumed[1] = if (layout.scrollY + dy < 0) {
                0
            } else {
                dy
            }
            layout.scrollBy(0, consumed[1])
        }
    }

    private fun calculateDragDistance(dy: Int, layout: BasePullToRefresh, measuredHeight: Int): Int {
        var dy = dy
        // Limits the total pull to the header height plus maxUpScroll; with height 100,
        // maxUpScroll 50, scrollY -140 and dy -20, dy becomes -10 before damping.
        if (-(layout.scrollY + dy) > measuredHeight + layout.config.maxUpScroll) {
            dy = -(layout.scrollY + layout.config.maxUpScroll + measuredHeight)
        }
        return (dy / layout.config.resistanceFactor).roundToInt()
    }

    /**
     * Rewritten at the start of every onNestedPreScroll, before any early return, so it reflects
     * the latest event.
     */
    private var canLoadMore = false

    override fun canLoadMore(): Boolean {
        return canLoadMore
    }
}
