package pulltorefresh.header

import android.view.View

/**
 * 代表一个 header 或者 footer 提供给用户自定义的拓展类
 *
 */
interface IView {
    /**
     * 获取目标View
     * @return View
     */
    fun getTarget(): View

    /**
     * 绘制过程中偏移量变化
     * @param offset Int
     */
    fun onScrollOffset(offset: Int)

    /**
     * 刷新状态变化
     * @param state Int
     */
    fun notifyRefreshStateChange(state: Int)
}

/** Property form of [IView.getTarget], as the refresh views read it. */
val IView.target: View get() = getTarget()
