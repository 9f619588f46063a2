/*
 * Hosts a RecyclerView and a footer view side by side and turns either reaching the end of the
 * list or dragging past it into load-more requests. The RecyclerView is built inside this class,
 * and setAdapter and setLayoutManager pass through to it. Nested-scroll callbacks from the list go
 * to lm. When the finger lifts with a positive scrollX, dispatchTouchEvent either holds the footer
 * in view and asks for more data, or animates back to zero through mScroller and computeScroll.
 * loadState and refreshLoadState together gate requests, and the caller must call
 * onFooterRefreshDone after each load to open the gate again.
 */
package com.lorvavik.lib.recycleview

import android.content.Context
import android.support.v4.view.NestedScrollingParent
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Scroller

import com.lorvavik.lib.footer.VpFooterView
import com.lorvavik.lib.header.IView
import com.lorvavik.lib.layout.HorizontalVpLayoutM
import com.lorvavik.lib.layout.ILayoutManager
import com.lorvavik.lib.state.LoadMoreState
import com.lorvavik.lib.state.RefreshLoadState

class PtrRecycleViewPager : ViewGroup, NestedScrollingParent {
    private val TAG = "PtrRecycleViewPager"
    /**
     * Default footer; addFooterView replaces both this and the cached footerView so the two always
     * refer to the same footer.
     */
    private var footer: IView = VpFooterView(context)
    private  var footerView: View = footer.target
    /**
     * Built while the properties are initialised, so the list and its scroll listener exist before
     * either constructor body runs.
     */
    val refreshView = setRefreshView()
    var maxUpScroll = 100
    var loadState = LoadMoreState.NORMAL
    private val DEFAULT_FACTOR = 4.0f
    var refreshLoadState = RefreshLoadState.NORMAL
    var resistance = DEFAULT_FACTOR
    /**
     * Position that last started an automatic load, so repeated idle checks at the same end
     * position fire loadMore only once; -1 means none yet.
     */
    private var loadPosition = -1
    private var lm: ILayoutManager = HorizontalVpLayoutM()
    /**
     * Has no initializer, so every constructor must assign it.
     */
    private val mScroller: Scroller
    private var loadMoreListener: OnLoadMoreListener? = null

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        mScroller = Scroller(context)
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyle: Int) : super(context, attributeSet, defStyle) {
        mScroller = Scroller(context)
    }

    /**
     * Called each time a load request passes the state checks.
     */
    interface OnLoadMoreListener {
        fun loadMore()
    }

    fun setOnLoadMoreListener(listener: OnLoadMoreListener) {
        loadMoreListener = listener
    }


    /**
     * More than one inflated child throws; addFooterView then removes all children, so only the
     * internal list and the footer remain.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        if (childCount > 1) {
            throw  Exception("parent must have only child")
        }
        addFooterView(footer)
    }

    /**
     * onScrolled passes 0, which equals RecyclerView's idle state, so the end-of-list check also
     * runs on every scroll step and not only when scrolling stops.
     */
    private fun setRefreshView(): RecyclerView {
        val recycleView = RecyclerView(context).apply {
            this.itemAnimator = null
            this.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    scrollStateChanged(0)
                }

                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    scrollStateChanged(newState)
                }
            })
        }
        return recycleView
    }

    /**
     * Only position itemCount - 2 qualifies: with 20 items, a last completely visible position of
     * 18 starts a load. The state and canLoadMore checks keep a load from starting while one is
     * running.
     */
    private fun scrollStateChanged(state: Int) {
        if (state == 0) {
            val layoutManager = refreshView.layoutManager ?: return
            val itemCount = layoutManager.itemCount
            val lastCompleteVisiblePosition = getLastCompleteVisiblePosition()
            if (lastCompleteVisiblePosition == itemCount - 2 && layoutManager.itemCount >= layoutManager.childCount &&
                    (loadState == LoadMoreState.NORMAL || loadState == LoadMoreState.DONE) && canLoadMore()) {
                // Marks the footer and refreshLoadState as loading before calling the listener, so
                // canLoadMore rejects further triggers until onFooterRefreshDone.
                if (loadPosition != lastCompleteVisiblePosition) {
                    loadPosition = lastCompleteVisiblePosition
                    Log.d(TAG, "调用 :loadMorelistener?.loadMore(): $loadState")
                    loadState = LoadMoreState.LOADING
                    footer.notifyRefreshStateChange(loadState.ordinal)
                    refreshLoadState = RefreshLoadState.LOAD
                    loadMoreListener?.loadMore()
                }
            }
        }
    }

    /**
     * The list goes in at index 0 with MATCH_PARENT (-1) and the footer at index 1 with
     * WRAP_CONTENT (-2); onLayout and the touch code depend on footerView being this footer's
     * target.
     */
    fun addFooterView(footer: IView) {
        this.footer = footer
        footerView = footer.target
        removeAllViews()
        addView(refreshView, -1, -1)
        addView(footerView, -2, -2)
    }

    fun setAdapter(adapter: RecyclerView.Adapter<*>) {
        refreshView.adapter = adapter
    }

    fun setLayoutManager(layoutManager: RecyclerView.LayoutManager) {
        refreshView.layoutManager = layoutManager
    }

    /**
     * With an UNSPECIFIED spec the list's measured size is used; otherwise the spec size is used,
     * so AT_MOST 500 gives 500.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        val width = if (widthMode == MeasureSpec.UNSPECIFIED) refreshView.measuredWidth else widthSize
        val height = if (heightMode == MeasureSpec.UNSPECIFIED) refreshView.measuredHeight else heightSize
        setMeasuredDimension(width, height)
    }


    /**
     * Both branches run the same layout, so the list and footer are placed whether or not the
     * bounds changed; the list sits at the padding origin at its measured size.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        if (changed) {
            refreshView?.let {
                it.layout(paddingLeft, paddingTop, paddingLeft + refreshView.measuredWidth, paddingTop + refreshView.measuredHeight)
            }
            // The footer is placed on every layout pass, from the list's bottom and right
            // edges; lm decides the exact spot.
            lm.onLayout(footerView, paddingTop + refreshView.measuredHeight, paddingLeft + refreshView.measuredWidth)

        } else {
            refreshView?.let {
                it.layout(paddingLeft, paddingTop, paddingLeft + refreshView.measuredWidth, paddingTop + refreshView.measuredHeight)
            }
            lm.onLayout(footerView, paddingTop + refreshView.measuredHeight, paddingLeft + refreshView.measuredWidth)
        }
    }

    /**
     * lm decides which axes this view takes part in, and getNestedScrollAxes reports lm's answer.
     */
    override fun onStartNestedScroll(child: View, target: View, nestedScrollAxes: Int): Boolean {
        Log.d(TAG, "onStartNestedScroll :  $nestedScrollAxes")
        return lm.canNestedScroll(nestedScrollAxes)
    }

    override fun onNestedScrollAccepted(child: View, target: View, axes: Int) {

    }


    /**
     * Runs before the list scrolls; lm gets this view, the footer and the consumed array, so it
     * can claim part of dx or dy first.
     */
    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray) {
        lm.onNestedPreScroll(this, target, footer, dx, dy, consumed)
    }

    override fun onNestedScroll(target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int) {

    }

    /**
     * Returning false leaves the fling to the list itself.
     */
    override fun onNestedFling(target: View, velocityX: Float, velocityY: Float, consumed: Boolean): Boolean {
        Log.d(TAG, "onNestedFling : velocityX = $velocityX, velocityY= $velocityY,consumed = $consumed")
        return false
    }

    override fun onNestedPreFling(target: View, velocityX: Float, velocityY: Float): Boolean {
        Log.d(TAG, "onNestedPreFling  :  ScrollX = $scrollX,target.top = ${target.top}, velocityY= $velocityY")
        return lm.canNestedFling(this)
    }

    override fun getNestedScrollAxes(): Int {
        return lm.setNestedScrollAxes()
    }

    override fun onStopNestedScroll(child: View) {

    }

    private var mlastTouchEvent: MotionEvent? = null

    /**
     * Runs before super so the list still gets every event. On release, scrollX above 0 means the
     * content has moved left past its start.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        mlastTouchEvent = MotionEvent.obtain(ev)
        when (ev?.action) {
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (scrollX > 0) {
                    Log.d(TAG, "列表高度至刷新状态scrollX = $scrollX,target.measuredWidth = ${footerView.measuredWidth}")
                    // Past the footer width, the scroller settles on the width: scrollX 150 with a
                    // 100-wide footer scrolls by -50 and keeps the footer fully shown. Below the
                    // width, for example 60, the view resets to 0.
                    if (scrollX >= footerView.measuredWidth) {
                        mScroller.startScroll(scrollX, 0, footerView.measuredWidth - scrollX, 0)
                        invalidate()
                        if (canLoadMore()) {
                            loadState = LoadMoreState.LOADING
                            Log.d(TAG, "调用 ：loadMoreListener?.loadMore()")
                            refreshLoadState = RefreshLoadState.LOAD
                            loadMoreListener?.loadMore()
                        }
                        // With NO_MORE, resetScrollPosition is not blocked by LOADING, so the view
                        // slides back; otherwise the footer is told it is loading.
                        if (loadState == LoadMoreState.NO_MORE) {
                            resetScrollPosition()
                        } else {
                            loadState = LoadMoreState.LOADING
                            footer.notifyRefreshStateChange(loadState.ordinal)
                        }
                    } else {
                        resetScrollPosition()
                    }
                } else {
                    resetScrollPosition()
                }
            }
            // A new touch stops any running animation, so the finger takes over at the current
            // offset.
            MotionEvent.ACTION_DOWN -> {
                if (!mScroller.isFinished) {
                    mScroller.abortAnimation()
                    invalidate()
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Applies the scroller's position on each frame and asks for another frame until the animation
     * ends.
     */
    override fun computeScroll() {
        if (!mScroller.isFinished) {
            if (mScroller.computeScrollOffset()) {
                val currX = mScroller.currX
                scrollTo(currX, mScroller.currY)
                postInvalidate()
            }
        }
        super.computeScroll()
    }

    /**
     * Does nothing while a load is running, so the footer stays in view until onFooterRefreshDone.
     */
    private fun resetScrollPosition() {
        if (scrollX != 0) {
            if (loadState != LoadMoreState.LOADING) {
                Log.d(TAG, "还原列表 : resetScrollPosition")
                mScroller.startScroll(scrollX, 0, -scrollX, 0)
                invalidate()
            }
        }
    }

    /**
     * A request is allowed only when no load is in progress and the end has not been reported.
     */
    fun canLoadMore(): Boolean {
        Log.d(TAG, "scrollStateChanged = $loadState, refreshLoadState = $refreshLoadState")
        return refreshLoadState == RefreshLoadState.NORMAL && loadState != LoadMoreState.NO_MORE
    }

    /**
     * loadState leaves LOADING before resetScrollPosition runs, so the slide back is not blocked;
     * resetting refreshLoadState opens canLoadMore again unless noMore was true.
     */
    fun onFooterRefreshDone(noMore: Boolean) {
        loadState = if (noMore) LoadMoreState.NO_MORE else LoadMoreState.DONE
        resetScrollPosition()
        refreshLoadState = RefreshLoadState.NORMAL
        footer.notifyRefreshStateChange(loadState.ordinal)
        Log.d(TAG, "setFooterRefreshDone : noMore = $noMore")
    }

    /**
     * Callers must set a layout manager first; any type other than Grid or Staggered is cast to
     * LinearLayoutManager.
     */
    fun getLastCompleteVisiblePosition(): Int {
        val layoutManager = refreshView.layoutManager
        return when (layoutManager) {
            is GridLayoutManager -> layoutManager.findLastCompletelyVisibleItemPosition()
            is StaggeredGridLayoutManager -> {
                // The layout manager fills one position per span, and the largest is used: spans
                // reporting 17 and 18 give 18.
                val lastVisibleItemPositions = IntArray(layoutManager.spanCount)
                val visible = layoutManager.findLastCompletelyVisibleItemPositions(lastVisibleItemPositions)
                visible.max() ?: visible[0]
            }
            else -> (layoutManager as LinearLayoutManager).findLastCompletelyVisibleItemPosition()
        }

    }


}
