/*
 * Tunable values for the pull-to-refresh view; minRefreshDuration and delayRefreshTime are in
 * milliseconds.
 */
package pulltorefresh

class PullToRefreshConfig {
    /**
     * 最小的刷新时间
     */
    var minRefreshDuration: Long = 0L


    /**
     * 控件最大拉伸高度
     */
    var maxUpScroll: Int = 100


    /**
     * 阻力因子, 数值越大，阻力越高,默认值 4
     */

    var resistanceFactor: Float = 4.0f

    /**
     * 延迟刷新的时间
     */
    var delayRefreshTime: Long = 300


}
