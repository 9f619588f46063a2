package pulltorefresh.layout

import android.view.View
import android.view.ViewGroup
import pulltorefresh.header.IView

/**
 * Description: 布局的不同
 *
 */
interface ILayoutManager {

    /**
     * 支持的嵌套滑动方向：水平 1，垂直 2
     * @return Int
     */
    fun setNestedScrollAxes(): Int


    /**
     * 预滚动事件处理
     * @param layout BasePullToRefresh
     * @param target View
     * @param header IView
     * @param dx Int dx方向
     * @param dy Int dy方向
     * @param consumed IntArray 已消费的距离
     */
    fun onNestedPreScroll(layout: ViewGroup, target: View, header: IView, dx: Int, dy: Int, consumed: IntArray)

    /**
     * The shown implementations decide whether to take a fling from the layout's current scroll
     * offset.
     */
    fun canNestedFling(layout: ViewGroup): Boolean
    fun canNestedScroll(nestedScrollAxes: Int): Boolean
    /**
     * The header or footer is placed outside the visible area, and the layout's scroll offset
     * brings it into view.
     */
    fun onLayout(target: View, parentHeight: Int, parentWidth: Int)

    /**
     * 是否能够加载更多
     * @return Boolean
     */
    fun canLoadMore(): Boolean {
        // Allows load more by default. VerticalLManager overrides this with a value it recomputes
        // on every pre-scroll.
        return true
    }
}
