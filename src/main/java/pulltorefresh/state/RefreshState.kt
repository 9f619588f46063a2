package pulltorefresh.state

/**
 * The two REFRESHING_COMPLETE values tell a successful refresh from a failed one.
 */
public enum class RefreshState
{
    NONE,//中间状态，一般不用
    PULL,//下拉还没有超过刷新位置
    RELEASE_TO_REFRESH,//下拉超过刷新位置
    REFRESHING, //点击刷新进入刷新状态时调用
    REFRESHING_COMPLETE_SUCCESS,//刷新成功执行调用
    REFRESHING_COMPLETE_FAILED,//刷新失败调用
}
