/*
 * Turns a RecyclerView into the scrolling target of BasePullToRefresh and adds load-more at the
 * end of the list. getTargetView builds the list and routes its scroll events to
 * scrollStateChanged. That method reads visible positions from the layout manager and then either
 * marks the footer as having no more or sets it to loading and calls the load-more listener.
 * setAdapter wraps the caller's adapter in a single RefreshAdapter that carries the footer, and
 * moves the data observer from the old adapter to the new one. onFooterRefreshDone ends a load by
 * setting refreshLoadState back to NORMAL and the footer to DONE or NO_MORE, so the next scroll to
 * the end can start another load.
 */
package pulltorefresh.recycleview

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import pulltorefresh.BasePullToRefresh
import pulltorefresh.header.IView
import pulltorefresh.header.target
import pulltorefresh.recycleview.adapter.RefreshAdapter
import pulltorefresh.recycleview.observer.RefreshAdapterDataObserver
import pulltorefresh.state.LoadMoreState
import pulltorefresh.state.RefreshLoadState

class PullToRefreshRecycleView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BasePullToRefresh(context, attrs, defStyleAttr) {
    private val TAG = "PullToRecycleView"

    //目标视图
    private val recycleView: RecyclerView by lazy {
        // Lazy: the list is looked up on first access, so every method here that touches
        // recycleView relies on getRefreshView returning a RecyclerView.
        getRefreshView<RecyclerView>()
    }

    //包装用户adapter的刷新adapter
    private val refreshAdapter = RefreshAdapter(null)

    //将adapter..数据观察者
    private val dataObserver by lazy { RefreshAdapterDataObserver(refreshAdapter) }


    override fun getTargetView(): View {

        //1.获取滚动容器
        //2.配置滚动容器并监听滚动

        val targetView: RecyclerView = if (showScrollBar) {
            // When showScrollBar is set, the list is inflated from a layout resource with no
            // parent; otherwise it is built in code.
            LayoutInflater.from(context).inflate(
                com.lorvavik.phone.libraries.R.layout.pulltorefresh_recycle_view,
                null
            ) as RecyclerView
        } else {
            RecyclerView(context)
        }

        targetView.apply {
            // With no item animator, rebinding after notifyDataSetChanged and adding or removing
            // the footer show at once, and overscroll glow is turned off.
            itemAnimator = null
            overScrollMode = OVER_SCROLL_NEVER
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                // Every scroll step is reported as idle, so the end-of-list check runs while the
                // list is still moving, not only after it stops; the footerState test there stops
                // this from starting a second load.
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    scrollStateChanged(
                        RecyclerView.SCROLL_STATE_IDLE
                    )
                }

                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // Real state changes are passed on unchanged; scrollStateChanged ignores every
                    // state except SCROLL_STATE_IDLE.
                    scrollStateChanged(newState)
                }
            })
        }

        return targetView
    }

    /**
     * setAdapter 逻辑是重点
     */
    @Suppress("UNCHECKED_CAST")
    fun setAdapter(adapter: RecyclerView.Adapter<*>) {

        //重新设置 Adapter的视图
        if (!refreshMode.onlyEnableStart() && !refreshMode.disablePull()) {
            //添加Footer
            footerView.visibility = GONE

            // The footer is added hidden only when the mode allows pulling from the end; otherwise
            // it is removed from the wrapper. The view used is whatever footerView holds now, so
            // addFooterView must be called before setAdapter to take effect.
            refreshAdapter.addRefreshFooterView(
                footerView
            )
        } else {
            //移除Footer
            refreshAdapter.removeRefreshFooterView(
                footerView
            )
        }

        //之前的adapter移除监听器
        refreshAdapter.adapter?.unregisterAdapterDataObserver(dataObserver)

        //设置新的adapter
        adapter.registerAdapterDataObserver(dataObserver)
        // The previous inner adapter was read for unregistering before this line replaces it.
        // Moving the observer stops a dropped adapter from still notifying through it, and the
        // unchecked cast lets an adapter of any type sit inside the wrapper.
        refreshAdapter.adapter = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>

        //给RecyclerView 设置 adapter
        if (recycleView.adapter == null) {
            // The first call attaches the wrapper; later calls only tell it to rebind, because the
            // RecyclerView already holds the same wrapper.
            recycleView.adapter = refreshAdapter
        } else {
            refreshAdapter.notifyDataSetChanged()
        }

    }

    fun setLayoutManager(layoutManager: RecyclerView.LayoutManager) {
        recycleView.layoutManager = layoutManager

        // GridLayoutManager extends LinearLayoutManager, so it takes this branch too; any other
        // manager leaves the orientation as it was.
        if (layoutManager is LinearLayoutManager) {
            setOrientation(layoutManager.orientation)
        } else if (layoutManager is StaggeredGridLayoutManager) {
            setOrientation(layoutManager.orientation)
        }
    }

    /**
     * 滑动状态改变
     */
    private fun scrollStateChanged(newState: Int) {
        when (newState) {
            RecyclerView.SCROLL_STATE_IDLE -> {

                // Returns when there is no layout manager, which the position getters below need.
                val layoutManager = recycleView.layoutManager ?: return
                val lastVisiblePosition = getLastVisiblePosition()
                val firstCompleteVisiblePosition = getFirstCompleteVisiblePosition()
                val lastCompleteVisiblePosition = getLastCompleteVisiblePosition()
                val maxIndex = layoutManager.itemCount - 1

                // An item count of 0 or 1 gives maxIndex -1 or 0, so no check runs for such lists.
                if (maxIndex <= 0) {
                    return
                }

                //滚动判断
                if (refreshLoadState != RefreshLoadState.REFRESH && lastCompleteVisiblePosition - firstCompleteVisiblePosition >= maxIndex) {
                    // When every item fits fully on screen the list cannot scroll, so the footer
                    // is marked as having no more. For example, 5 items give maxIndex 4, and
                    // positions 0..4 all complete give 4 - 0 >= 4. Not while a refresh runs: its
                    // answer replaces these items, and the pull that started it ends (goes idle)
                    // after the list's resetNoMore, which this would undo.
                    onFooterRefreshDone(true)
                } else {
                    // Example: 20 items give maxIndex 19; once position 19 is at least partly
                    // visible and the footer is NORMAL or DONE, a load starts. LOADING and NO_MORE
                    // fail the footer test, so repeated idle reports during one load do not call
                    // loadMore again.
                    if (lastVisiblePosition >= maxIndex &&
                        layoutManager.itemCount >= layoutManager.childCount &&
                        (footerState == LoadMoreState.NORMAL || footerState == LoadMoreState.DONE)
                        && canLoadMore()
                    ) {
                        Log.d(TAG, "调用 :loadMorelistener?.loadMore(): ${canLoadMore()}")
                        //正在加载中...
                        footerState = LoadMoreState.LOADING
                        //加载更多
                        footer.notifyRefreshStateChange(footerState.ordinal)
                        // Marks a load as running; onFooterRefreshDone sets this back to NORMAL.
                        refreshLoadState = RefreshLoadState.LOAD
                        loadMoreListener?.loadMore()
                    }
                }

            }
        }
    }

    /**
     * Runs the same end-of-list check as a scroll stop, so a load begins only if all of its
     * conditions hold at that moment.
     */
    override fun loadMore() {
        //加载更多数据
        scrollStateChanged(RecyclerView.SCROLL_STATE_IDLE)
    }


    /**
     * 添加Footer view
     *
     * 作用：
     * 将IView的Target作为footerView
     */
    fun addFooterView(footer: IView) {
        // Stores both the IView, which receives state changes, and its target view, which
        // setAdapter puts into the wrapper.
        this.footer = footer
        this.footerView = footer.target
    }

    /**
     * 添加item的边距
     */
    fun addItemDecoration(decor: RecyclerView.ItemDecoration) {
        recycleView.addItemDecoration(decor)
    }

    override fun onFooterRefreshDone(noMore: Boolean) {
        // With no inner adapter or an empty one, nothing changes: footerState and refreshLoadState
        // keep their values, LOADING and LOAD included.
        if (refreshAdapter.adapter != null && refreshAdapter.adapter!!.itemCount > 0) {
            footerState = if (noMore) LoadMoreState.NO_MORE else LoadMoreState.DONE
            //完成加载了
            refreshLoadState = RefreshLoadState.NORMAL

            // The footer receives the state's ordinal, so it depends on the order in which
            // LoadMoreState declares its values.
            footer.notifyRefreshStateChange(footerState.ordinal)
            Log.d(TAG, "setFooterRefreshDone : noMore = $noMore")
        }
    }

    /**
     * 获取当前第一条可见数据的索引
     */
    fun getFirstVisiblePosition(): Int {
        var firstVisibleItemPosition: Int
        val recyclerLayout = recycleView.layoutManager

        if (recyclerLayout is GridLayoutManager) {
            firstVisibleItemPosition =
                recyclerLayout.findFirstVisibleItemPosition()
        } else if (recyclerLayout is StaggeredGridLayoutManager) {
            val manager = recyclerLayout as StaggeredGridLayoutManager?
            val last = IntArray(manager!!.spanCount)
            manager.findFirstVisibleItemPositions(last)
            // Staggered grids report one position per span, and the smallest is the first on
            // screen; for example, spans at [4, 2, 3] give 2.
            firstVisibleItemPosition = last.min() ?: last[0]
        } else {
            // Any other manager is cast to LinearLayoutManager, so a manager of another kind, or
            // no manager at all, makes this throw; scrollStateChanged checks for null before
            // calling here.
            firstVisibleItemPosition =
                (recyclerLayout as LinearLayoutManager).findFirstVisibleItemPosition()
        }
        return firstVisibleItemPosition
    }

    /**
     * 获取当前第一条完全可见数据的索引
     */
    fun getFirstCompleteVisiblePosition(): Int {
        var firstVisibleItemPosition: Int
        val recyclerLayout = recycleView.layoutManager
        if (recyclerLayout is GridLayoutManager) {
            firstVisibleItemPosition =
                recyclerLayout.findFirstCompletelyVisibleItemPosition()
        } else if (recyclerLayout is StaggeredGridLayoutManager) {
            val manager = recyclerLayout as StaggeredGridLayoutManager?
            val last = IntArray(manager!!.spanCount)
            manager.findFirstCompletelyVisibleItemPositions(last)
            // Takes the smallest fully visible position across spans, as in the first-visible
            // case.
            firstVisibleItemPosition = last.min() ?: last[0]
        } else {
            firstVisibleItemPosition =
                (recyclerLayout as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
        }
        return firstVisibleItemPosition
    }

    /**
     * 获取最后一条可见数据的索引
     */
    fun getLastVisiblePosition(): Int {
        var lastVisibleItemPosition: Int
        val recyclerLayout = recycleView.layoutManager
        if (recyclerLayout is GridLayoutManager) {
            lastVisibleItemPosition =
                recyclerLayout.findLastVisibleItemPosition()
        } else if (recyclerLayout is StaggeredGridLayoutManager) {
            val manager = recyclerLayout as StaggeredGridLayoutManager?
            val last = IntArray(manager!!.spanCount)
            manager.findLastVisibleItemPositions(last)
            // The largest per-span position is the last on screen; for example, [10, 12, 11] gives
            // 12.
            lastVisibleItemPosition = last.max() ?: last[0]
        } else {
            lastVisibleItemPosition =
                (recyclerLayout as LinearLayoutManager).findLastVisibleItemPosition()
        }
        return lastVisibleItemPosition
    }

    /**
     * 获取最后一条完全可见数据的索引
     */
    fun getLastCompleteVisiblePosition(): Int {
        var lastVisibleItemPosition: Int
        val recyclerLayout = recycleView.layoutManager
        if (recyclerLayout is GridLayoutManager) {
            lastVisibleItemPosition =
                recyclerLayout.findLastCompletelyVisibleItemPosition()
        } else if (recyclerLayout is StaggeredGridLayoutManager) {
            val manager = recyclerLayout as StaggeredGridLayoutManager?
            val last = IntArray(manager!!.spanCount)
            manager.findLastCompletelyVisibleItemPositions(last)
            // Takes the largest fully visible position across spans; scrollStateChanged compares
            // this against the first fully visible position to see whether every item fits on
            // screen.
            lastVisibleItemPosition = last.max() ?: last[0]
        } else {
            lastVisibleItemPosition =
                (recyclerLayout as LinearLayoutManager).findLastCompletelyVisibleItemPosition()
        }
        return lastVisibleItemPosition
    }

    /**
     * Exposes the same lazily obtained list that the methods above use.
     */
    fun getCurrentRecycleView(): RecyclerView = recycleView
}
