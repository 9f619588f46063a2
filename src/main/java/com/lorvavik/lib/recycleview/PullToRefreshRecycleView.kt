/*
 * Adds pull-to-refresh and load-more to a RecyclerView through BasePullToRefresh. getTargetView
 * builds the RecyclerView and sends its scroll events into scrollStateChanged. setAdapter wraps
 * the caller's adapter in a RefreshAdapter, which can also hold the footer view, and moves one
 * shared data observer onto the new adapter. When the list reaches its last item, footerState goes
 * to LOADING and loadMoreListener is called; onFooterRefreshDone later sets it to DONE or NO_MORE.
 * The four position helpers turn each layout manager type into a single index.
 */
package com.lorvavik.lib.recycleview

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View

import com.lorvavik.lib.BasePullToRefresh
import com.lorvavik.lib.header.IView
import com.lorvavik.lib.recycleview.adapter.RefreshAdapter
import com.lorvavik.lib.recycleview.observer.RefreshAdapterDataObserver
import com.lorvavik.lib.state.LoadMoreState
import com.lorvavik.lib.state.RefreshLoadState
import com.lorvavik.pulltorefresh.library.R

class PullToRefreshRecycleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : BasePullToRefresh(context, attrs, defStyleAttr) {

    private val TAG = "PullToRecycleView"

    /**
     * Lazy, so this resolves through getRefreshView, meaning the view built by getTargetView, on
     * first use rather than during construction.
     */
    private val recycleView: RecyclerView by lazy {

        getRefreshView() as RecyclerView
    }
    /**
     * One wrapper serves for the life of the view; setAdapter only swaps the adapter inside it.
     */
    private val refreshAdapter = RefreshAdapter(null)


    /**
     * A single observer instance, so setAdapter can unregister it from the old adapter before
     * registering it on the new one.
     */
    private val dataObserver by lazy { RefreshAdapterDataObserver(refreshAdapter) }


    override fun getTargetView(): View? {

        // With showScrollBar the list comes from the library layout; otherwise it is a plain
        // RecyclerView.
        var recycleView =  if (showScrollBar) LayoutInflater.from(context).inflate(R.layout.lib_recycle_view, null) as RecyclerView else RecyclerView(context)
        recycleView.itemAnimator = null
        recycleView.overScrollMode = View.OVER_SCROLL_NEVER
        recycleView.addOnScrollListener(object :RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Passes 0, the value of SCROLL_STATE_IDLE, so the load-more check also runs on
                // every scroll step and not only when scrolling settles.
                scrollStateChanged(0)
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                scrollStateChanged(newState)
            }

        })
        return recycleView
    }


    fun setAdapter(adapter: RecyclerView.Adapter<*>){
        // The footer is removed when only start refresh is enabled or pulling is disabled;
        // otherwise it is added but starts hidden.
        if (refreshMode.onlyEnableStart() || refreshMode.disablePull()){
            refreshAdapter.removeRefreshFooterView(footerView)
        }else{
            footerView.visibility = View.GONE
            refreshAdapter.addRefreshFooterView(footerView)
        }
        // On the first call no adapter is wrapped yet, so nothing is unregistered.
        refreshAdapter.adapter?.unregisterAdapterDataObserver(dataObserver)
        adapter.registerAdapterDataObserver(dataObserver)
        @Suppress("UNCHECKED_CAST")
        refreshAdapter.adapter = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // The first call attaches the wrapper; later calls keep it and only refresh its contents.
        if (recycleView.adapter == null){
            recycleView.adapter = refreshAdapter
        }else{
            refreshAdapter.notifyDataSetChanged()
        }
    }

    fun setLayoutManager(layoutManager: RecyclerView.LayoutManager) {

        recycleView.layoutManager = layoutManager
        // GridLayoutManager is a LinearLayoutManager, so it takes this branch too; any other
        // manager leaves orientation unchanged.
        if (layoutManager is LinearLayoutManager){
            orientation = layoutManager.orientation
        }else if (layoutManager is StaggeredGridLayoutManager){
            orientation = layoutManager.orientation
        }
    }

    private fun scrollStateChanged(state: Int) {
        if (state == RecyclerView.SCROLL_STATE_IDLE){
            recycleView.layoutManager?.run {
                val lastVisiblePosition = getLastVisiblePosition()
                val firstCompleteItemVisiblePosition = getFirstCompleteVisiblePosition()
                val lastCompleteVisiblePosition = getLastCompleteVisiblePosition()
                // Shadows the layout manager's itemCount with the index of the last item;
                // this.itemCount below still reads the real count.
                val itemCount = itemCount - 1
                // With zero or one item there is nothing to load more from, so the check stops
                // here.
                if (itemCount <= 0){
                   return@run
                }
                // Every item fits on screen completely. For example, with 10 items, last index 9,
                // first complete 0 and last complete 9: 9 - 0 >= 9, so the footer is marked
                // NO_MORE and no load starts.
                if (lastCompleteVisiblePosition - firstCompleteItemVisiblePosition >= itemCount){
                    onFooterRefreshDone(true)
                }else if (lastVisiblePosition >= itemCount && this.itemCount >= this.childCount){
                    // Only NORMAL or DONE may start a load, so repeated scroll callbacks during
                    // LOADING or after NO_MORE do nothing.
                    if ((footerState == LoadMoreState.NORMAL || footerState == LoadMoreState.DONE) && this@PullToRefreshRecycleView.canLoadMore()){
                        Log.d(TAG,"调用 :loadMorelistener?.loadMore(): ${this@PullToRefreshRecycleView.canLoadMore()}")
                        // The state is set before the listener runs, so scroll events that arrive
                        // during the load already see LOADING.
                        footerState = LoadMoreState.LOADING
                        footer.notifyRefreshStateChange(footerState.ordinal)
                        refreshLoadState = RefreshLoadState.LOAD
                        loadMoreListener?.loadMore()
                    }
                }
            }
        }
    }

    override fun loadMore() {
        // Runs the same check as an idle scroll, so a load starts only if the list is already at
        // its end.
        scrollStateChanged(0)
    }


    fun addFooterView(footer: IView) {
        // The footer is kept for the state notifications in scrollStateChanged and
        // onFooterRefreshDone; its view goes to the base class.
        this.footer = footer
        setFooterView(footer.getTarget())
    }

    fun addItemDecoration(decor: RecyclerView.ItemDecoration) {
        recycleView.addItemDecoration(decor)
    }


    override fun onFooterRefreshDone(noMore: Boolean) {
        // With no wrapped adapter or an empty one, footerState and refreshLoadState stay as they
        // were.
        if ((refreshAdapter.adapter?.itemCount ?: 0) > 0){
            footerState = if (noMore) LoadMoreState.NO_MORE else LoadMoreState.DONE
            refreshLoadState = RefreshLoadState.NORMAL
            // The footer gets the ordinal of the LoadMoreState, not the enum value itself.
            footer.notifyRefreshStateChange(footerState.ordinal)
            Log.d(TAG,"setFooterRefreshDone : noMore = $noMore")
        }
    }



    /**
     * 获取第一个可见的下标
     */
    fun getFirstVisiblePosition(): Int {
        val layoutManager = this.recycleView.layoutManager
        var index: Int = when(layoutManager) {
            is GridLayoutManager -> {
                layoutManager.findFirstVisibleItemPosition()
            }
            is StaggeredGridLayoutManager -> {
                val spanCount = layoutManager.spanCount
                // Each span writes its own position into this array, one entry per span.
                val positions = IntArray(spanCount)
                layoutManager.findFirstVisibleItemPositions(positions)
                // For staggered grids, this is the smallest position reported across the spans.
                positions.min()?: positions[0]
            }
            else -> {
                (layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
            }
        }
        return index
    }

    /**
     * 获取第一个完全可见的下标
     */
    fun getFirstCompleteVisiblePosition(): Int {
        val layoutManager = this.recycleView.layoutManager
        var index: Int = when(layoutManager) {
            is GridLayoutManager -> {
                layoutManager.findFirstCompletelyVisibleItemPosition()
            }
            is StaggeredGridLayoutManager -> {
                val spanCount = layoutManager.spanCount
                val positions = IntArray(spanCount)
                layoutManager.findFirstCompletelyVisibleItemPositions(positions)
                positions.min()?: positions[0]
            }
            else -> {
                (layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
            }
        }
        return index
    }


    /**
     * 获取最后一个可见下标
     */
    fun getLastVisiblePosition(): Int {
        val layoutManager = this.recycleView.layoutManager
        var index: Int = when(layoutManager) {
            is GridLayoutManager -> {
                layoutManager.findLastVisibleItemPosition()
            }
            is StaggeredGridLayoutManager -> {
                val spanCount = layoutManager.spanCount
                val positions = IntArray(spanCount)
                layoutManager.findLastVisibleItemPositions(positions)
                // For staggered grids, this is the largest position reported across the spans.
                positions.max()?: positions[0]
            }
            else -> {
                (layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
            }
        }
        return index
    }

    /**
     * 获取最后一个完全可见的下标
     */
    fun getLastCompleteVisiblePosition(): Int {
        val layoutManager = this.recycleView.layoutManager
        var index: Int = when(layoutManager) {
            is GridLayoutManager -> {
                layoutManager.findLastCompletelyVisibleItemPosition()
            }
            is StaggeredGridLayoutManager -> {
                val spanCount = layoutManager.spanCount
                val positions = IntArray(spanCount)
                layoutManager.findLastCompletelyVisibleItemPositions(positions)
                // Takes the largest fully visible position across the spans, which is the one that
                // reaches furthest down the list.
                positions.max()?: positions[0]
            }
            else -> {
                (layoutManager as LinearLayoutManager).findLastCompletelyVisibleItemPosition()
            }
        }
        return index
    }
}
