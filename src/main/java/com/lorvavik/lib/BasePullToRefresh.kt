/*
 * A ViewGroup that holds one content view plus a header and runs a pull-to-refresh cycle from the
 * content's nested scrolling. Nested pre-scroll events go to an ILayoutManager (vertical or
 * horizontal), which decides what this view consumes and informs the header. When the finger
 * lifts, dispatchTouchEvent either settles the scroll so the header stays visible and calls the
 * RefreshListener, or scrolls back to zero and may call loadMore. The host ends a refresh with
 * onRefreshDone. A Scroller animates every settle through computeScroll. headerState,
 * refreshLoadState, footerState and the canRefresh flag are shared by all of these steps.
 */
package com.lorvavik.lib

import android.content.Context
import android.content.res.TypedArray
import android.support.v4.view.NestedScrollingParent
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Scroller

import com.lorvavik.lib.footer.FooterView
import com.lorvavik.lib.header.IView
import com.lorvavik.lib.header.OkHeaderView
import com.lorvavik.lib.layout.HorizontalLManager
import com.lorvavik.lib.layout.ILayoutManager
import com.lorvavik.lib.layout.VerticalLManager
import com.lorvavik.lib.state.LoadMoreState
import com.lorvavik.lib.state.RefreshLoadState
import com.lorvavik.lib.state.RefreshState
import com.lorvavik.pulltorefresh.library.R

import java.util.concurrent.atomic.AtomicBoolean

abstract class BasePullToRefresh @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ViewGroup(context, attrs, defStyleAttr), NestedScrollingParent {

    private val TAG = "BasePullToRefresh"
    /**
     * Y of the last ACTION_DOWN, compared with later MOVE positions to tell a drag from a tap.
     */
    private var downY: Float = 0f
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    /**
     * Start of the last refresh, in milliseconds; canRefresh() refuses a new refresh until more
     * than config.minRefreshDuration has passed since it, and the initial 0 lets the first check
     * pass.
     */
    private var startRefreshTime: Long = 0

    /**
     * Replaced by setOrientation; places the header on layout and decides nested scroll and fling
     * handling.
     */
    private var layoutManager: ILayoutManager = VerticalLManager()

    /**
     * header and headerView must stay in step; addHeaderView updates both together.
     */
    private var header: IView = OkHeaderView(context, attrs)
    private var headerView: View = header.target
    protected var footer: IView = FooterView(context, attrs)
    protected var footerView: View = footer.target

    private var orientation = LinearLayout.VERTICAL

    /**
     * canLoadMore() refuses while this is LOADING; resetNoMore() puts it back to NORMAL.
     */
    protected var footerState = LoadMoreState.NORMAL
    var headerState = RefreshState.NONE
    /**
     * Set to REFRESH on release and back to NORMAL only by onRefreshDone's delayed action; while
     * REFRESH, canRefresh, canLoadMore and resetScrollPosition all hold off.
     */
    var refreshLoadState = RefreshLoadState.NORMAL

    /**
     * Only canLoadMore() consults this here.
     */
    var refreshMode: RefreshMode = RefreshMode.BOTH

    private var refreshListener: RefreshListener? = null
    protected var loadMoreListener: OnPullFooterToRefreshListener? = null

    protected var showScrollBar: Boolean = true
    /**
     * One-shot guard so reFresh() fires once per cycle: cleared atomically on release, set again
     * when onRefreshDone's delay ends.
     */
    private val canRefresh = AtomicBoolean(true)

    var config = PullToRefreshConfig()
    /**
     * The content child, taken from targetView in init or else from the first inflated child.
     */
    private var refreshView: View? = null
    private var mScroller: Scroller? = null

    init {
        // Falls back to the DefaultPullToRefreshRecycleView style for attributes not set in XML;
        // the array is recycled right after the read.
        val array: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.PullToRefreshRecycleView, 0, R.style.DefaultPullToRefreshRecycleView)
        showScrollBar = array.getBoolean(R.styleable.PullToRefreshRecycleView_scrollbar, true)

        array.recycle()
        // targetView is read during this class's constructor, before subclass property
        // initializers run, so a subclass must be able to return it without relying on its own
        // initialized fields.
        refreshView = targetView
        mScroller = Scroller(context)
    }

    fun setRefreshListener(refreshListener: RefreshListener) {
        this.refreshListener = refreshListener
    }

    fun setOnPullFooterToRefreshListener(listener: OnPullFooterToRefreshListener) {
        loadMoreListener = listener
    }

    /**
     * The cast is unchecked, so asking for the wrong V fails with ClassCastException where the
     * result is used, not here.
     */
    @Suppress("UNCHECKED_CAST")
    fun <V : View> getRefreshView(): V = refreshView as V

    /**
     * Any value other than HORIZONTAL or VERTICAL keeps the current layout manager but is still
     * stored, so release settling then takes the horizontal branch.
     */
    protected fun setOrientation(orientation: Int) {
        this.orientation = orientation
        when (orientation) {
            LinearLayout.HORIZONTAL -> layoutManager = HorizontalLManager()
            LinearLayout.VERTICAL -> layoutManager = VerticalLManager()
        }
        // Relayout so the new manager repositions the header.
        requestLayout()
    }

    /**
     * At most one inflated child is allowed. If targetView gave nothing, that child becomes the
     * content; with no content at all this throws, and then the header is inserted ahead of it.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        if (childCount > 1) {
            throw Exception("parent must have only child")
        }
        if (refreshView == null) {
            refreshView = getChildAt(0)
        }
        if (refreshView == null) {
            throw Exception("parent must have only child")
        }
        addHeaderView(header)
    }

    /**
     * Removes every child and re-adds header first and content second, so the header is always
     * child 0; this needs refreshView to be set.
     */
    fun addHeaderView(header: IView) {
        this.header = header
        headerView = header.target
        removeAllViews()
        addView(headerView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        addView(refreshView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    /**
     * Both children are measured with this view's own specs. Under UNSPECIFIED, the content's size
     * is used, e.g. an unspecified height gives this view the content's measured height, with the
     * header's size not added.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        var width = MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        var height = MeasureSpec.getSize(heightMeasureSpec)
        if (widthMode == MeasureSpec.UNSPECIFIED) {
            width = refreshView!!.measuredWidth
        }
        if (heightMode == MeasureSpec.UNSPECIFIED) {
            height = refreshView!!.measuredHeight
        }
        setMeasuredDimension(width, height)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        if (changed) {
            // The layout manager places the header on every layout pass. The content always
            // sits at the padding origin.
            layoutManager.onLayout(headerView, measuredHeight, measuredWidth)
            refreshView?.layout(paddingLeft, paddingTop, paddingLeft + refreshView!!.measuredWidth, paddingTop + refreshView!!.measuredHeight)
        } else {
            layoutManager.onLayout(headerView, measuredHeight, measuredWidth)
            refreshView?.layout(paddingLeft, paddingTop, paddingLeft + refreshView!!.measuredWidth, paddingTop + refreshView!!.measuredHeight)
        }
    }

    /**
     * Returning false here means this view gets no nested pre-scroll calls for the gesture.
     */
    override fun onStartNestedScroll(child: View, target: View, nestedScrollAxes: Int): Boolean {
        Log.d(TAG, "onStartNestedScroll :  $nestedScrollAxes")
        return layoutManager.canNestedScroll(nestedScrollAxes)
    }

    /**
     * The manager receives this view, the scrolling child and the header, and fills consumed with
     * whatever share of dx/dy it takes before the child scrolls.
     */
    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray) {
        Log.d(TAG, "onNestedPreScroll : dx = $dx, dy= $dy,consumed = ${consumed.indices},scrollY = $scrollY, target.scrollY = ${target.scrollY},target.top = ${target.top}")
        layoutManager.onNestedPreScroll(this, target, header, dx, dy, consumed)
    }

    /**
     * Watches every touch before the children see it and always hands the event on to super, so it
     * never steals events by itself.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        when (ev?.action) {
            MotionEvent.ACTION_DOWN -> {
                // Stops a running settle animation so the finger takes over at the current offset;
                // the header returns to PULL unless a refresh is running.
                downY = ev!!.y
                if (!mScroller!!.isFinished) {
                    mScroller?.abortAnimation()
                    invalidate()
                }
                if (headerState != RefreshState.REFRESHING) {
                    headerState = RefreshState.PULL
                    header.notifyRefreshStateChange(headerState.ordinal)
                }
            }
            MotionEvent.ACTION_MOVE -> {
                // Once a drag passes the touch slop while this view is scrolled off zero,
                // ancestors are told not to intercept.
                if (Math.abs(downY - ev!!.y) > touchSlop && scrollY != 0) {
                    requestDisallowInterceptTouchEvent(true)
                }
            }
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                if (canRefresh()) {
                    Log.d(TAG, "列表高度至刷新状态scrollY = $scrollY,target.measuredHeight = ${headerView.measuredHeight}")
                    // Settle the list so that only the header stays visible while refreshing
                    if (orientation == LinearLayout.VERTICAL) {
                        // Settles only if pulled past the header. Example: header 120 px, scrollY
                        // -200 gives startScroll(0, -200, 0, 80), ending at -120 with just the
                        // header showing. A shorter pull is left where it is.
                        if (-scrollY >= headerView.measuredHeight) {
                            mScroller?.startScroll(0, scrollY, 0, -headerView.measuredHeight - scrollY)
                            invalidate()
                        }
                    } else if (-scrollX >= headerView.measuredWidth) {
                        mScroller?.startScroll(scrollX, 0, -headerView.measuredWidth - scrollX, 0)
                        invalidate()
                    }
                    // These state changes happen even when no settle animation was started.
                    headerState = RefreshState.REFRESHING
                    refreshLoadState = RefreshLoadState.REFRESH
                    header.notifyRefreshStateChange(headerState.ordinal)
                    startRefreshTime = System.currentTimeMillis()
                    // getAndSet returns the old value and clears it in one step, so only the first
                    // release of a cycle calls reFresh().
                    if (canRefresh.getAndSet(false)) {
                        Log.d(TAG, "调用 ：refreshListener?.reFresh()")
                        refreshListener?.reFresh()
                    } else {
                        Log.d(TAG, "调用 ：quick operation")
                    }
                } else {
                    // Scrolls back to zero unless a refresh is running, then tries load-more.
                    resetScrollPosition()
                    if (canLoadMore()) {
                        loadMore()
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Claims every event that reaches this view so the rest of the gesture keeps arriving here.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        Log.d(TAG, "MotionEvent = ${event?.action}")
        return true
    }

    /**
     * Called during drawing; each step moves to the Scroller's current offset and posts another
     * invalidate until the animation finishes.
     */
    override fun computeScroll() {
        if (!mScroller!!.isFinished) {
            if (mScroller!!.computeScrollOffset()) {
                scrollTo(mScroller!!.currX, mScroller!!.currY)
                postInvalidate()
            }
        }
        super.computeScroll()
    }

    override fun onNestedFling(target: View, velocityX: Float, velocityY: Float, consumed: Boolean): Boolean {
        Log.d(TAG, "onNestedFling : velocityX = $velocityX, velocityY= $velocityY,consumed = $consumed")
        // Returning false leaves the fling unconsumed.
        return false
    }

    override fun onNestedPreFling(target: View, velocityX: Float, velocityY: Float): Boolean {
        Log.d(TAG, "onNestedPreFling : target.top = ${target.top}, velocityY= $velocityY")
        // The manager decides whether this view eats the fling before the child gets it.
        return layoutManager.canNestedFling(this)
    }

    override fun getNestedScrollAxes(): Int = layoutManager.setNestedScrollAxes()

    /**
     * Called by the host when a refresh ends. Success keeps the completion state visible for
     * config.delayRefreshTime (300 ms by default); failure uses 0, so the reset runs on the next
     * message loop. The reset sets NORMAL before scrolling back, since resetScrollPosition does
     * nothing while REFRESH.
     */
    fun onRefreshDone(success: Boolean) {
        Log.d(TAG, "调用 onRefreshDone")
        headerState = if (success) RefreshState.REFRESHING_COMPLETE_SUCCESS else RefreshState.REFRESHING_COMPLETE_FAILED
        header.notifyRefreshStateChange(headerState.ordinal)
        val delay = if (success) config.delayRefreshTime else 0L
        headerView.postDelayed({
            refreshLoadState = RefreshLoadState.NORMAL
            canRefresh.set(true)
            resetScrollPosition()
        }, delay)
    }

    /**
     * No-op during a refresh, so a release mid-refresh keeps the header in view. Example: scrollY
     * -120 gives startScroll(0, -120, 0, 120), ending at 0.
     */
    private fun resetScrollPosition() {
        if (refreshLoadState != RefreshLoadState.REFRESH) {
            if (orientation == LinearLayout.VERTICAL) {
                mScroller?.startScroll(0, scrollY, 0, -scrollY)
            } else {
                mScroller?.startScroll(scrollX, 0, -scrollX, 0)
            }
            invalidate()
        }
    }

    /**
     * All three must hold: no refresh running, the header already in RELEASE_TO_REFRESH when the
     * finger lifts, and the minimum gap since the last refresh start has passed.
     */
    private fun canRefresh(): Boolean {
        return refreshLoadState == RefreshLoadState.NORMAL && headerState == RefreshState.RELEASE_TO_REFRESH
                && System.currentTimeMillis() - startRefreshTime > config.minRefreshDuration
    }

    /**
     * The two mode checks together pass only for BOTH and ONLY_PULL_END; a running refresh, a
     * footer already loading, or the manager can each still veto.
     */
    open fun canLoadMore(): Boolean {
        return !refreshMode.disablePull() && !refreshMode.onlyEnableStart()
                && refreshLoadState == RefreshLoadState.NORMAL && footerState != LoadMoreState.LOADING
                && layoutManager.canLoadMore()
    }

    /**
     * Lets canLoadMore() pass again after the footer was marked as having no more data.
     */
    fun resetNoMore() {
        footerState = LoadMoreState.NORMAL
    }

    /**
     * Read once during construction to pick the content view.
     */
    abstract val targetView: View?

    abstract fun loadMore()

    abstract fun onFooterRefreshDone(noMore: Boolean)

    /**
     * This and the next two nested callbacks do nothing, so this view does not react to leftover
     * child scroll or to the end of a nested scroll.
     */
    override fun onNestedScroll(target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int) {
    }

    override fun onNestedScrollAccepted(child: View, target: View, axes: Int) {
    }

    override fun onStopNestedScroll(child: View) {
    }

    /**
     * reFresh() is called at most once per cycle, until onRefreshDone re-arms it.
     */
    interface RefreshListener {
        fun reFresh()
    }

    /**
     * Held in the protected loadMoreListener for subclasses to use.
     */
    interface OnPullFooterToRefreshListener {
        fun loadMore()
    }
}
