/*
 * Lists the states a load-more footer can be in.
 */
package pulltorefresh.state

enum class LoadMoreState
{
    NORMAL, RELEASE_TO_LOADING, LOADING, //点击刷新进入刷新状态时
    DONE, NO_MORE, //数据加载完毕
}
