package pulltorefresh.state

/**
 * A single value, so refresh and load-more cannot both be recorded as active.
 */
enum class RefreshLoadState {
    NORMAL,//正常状态
    LOAD,//加载状态
    REFRESH//刷新状态
}
