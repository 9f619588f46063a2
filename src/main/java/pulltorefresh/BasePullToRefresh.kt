/*
 * Hosts one content view under a header view and shows the header by scrolling itself, so that a
 * pull past the header can start a refresh. Nested scroll events from the content go to an
 * ILayoutManager, which is VerticalLManager unless setOrientation picks another. On touch release,
 * dispatchTouchEvent either snaps to the header offset and calls RefreshListener.reFresh once, or
 * scrolls back to zero and may call loadMore. The caller must later call onRefreshDone; its
 * delayed task re-arms the atomic canRefresh flag and scrolls back. A Scroller animates all
 * offsets through computeScroll. The footer view is built here but not added as a child;
 * subclasses reach it through protected fields.
 */
package pulltorefresh

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Scroller

import androidx.core.view.NestedScrollingChild
import androidx.core.view.NestedScrollingParent

import com.lorvavik.phone.libraries.R

import java.util.concurrent.atomic.AtomicBoolean

import kotlin.math.abs

import pulltorefresh.footer.FooterView
import pulltorefresh.header.IView
import pulltorefresh.header.target
import pulltorefresh.header.OkHeaderView
import pulltorefresh.layout.HorizontalLManager
import pulltorefresh.layout.ILayoutManager
import pulltorefresh.layout.VerticalLManager
import pulltorefresh.state.LoadMoreState
import pulltorefresh.state.RefreshLoadState
import pulltorefresh.state.RefreshState

/**
 * After onFinishInflate, the children are always the header first and the refresh view second.
 */
abstract class BasePullToRefresh @JvmOverloads constructor(
        context: Context
        , attrs: AttributeSet? = null
        , defStyleAttr: Int = 0) : ViewGroup(context, attrs, defStyleAttr), NestedScrollingParent, NestedScrollingChild {
    private val TAG = "BasePullToRefresh"

    /**
     * Distance in pixels a finger must travel before a move counts as a drag; it is read once from
     * ViewConfiguration.
     */
    private val touchSlop: Int

    /**
     * Decides where the header is placed, which nested scroll axes are accepted and whether
     * load-more or fling is allowed.
     */
    private var layoutManager: ILayoutManager = VerticalLManager()
    //Header相关的参数
    private var header: IView
    private var headerView: View


    //Footer相关的参数
    protected var footer: IView
    protected var footerView: View

    private var orientation = LinearLayout.VERTICAL
    //当前状态
    protected var footerState = LoadMoreState.NORMAL
    /**
     * Passed to the header as its ordinal, so the header's handling depends on the RefreshState
     * enum order.
     */
    var headerState = RefreshState.NONE
    /**
     * Starts at 0, so the minimum-duration check in canRefresh() passes on the first pull.
     */
    private var startRefreshTime: Long = 0L

    //刷新模式
    var refreshMode: RefreshMode = RefreshMode.BOTH
        /**
         * The renamed accessors keep the property setter's JVM signature from clashing with the
         * explicit setRefreshMode below; the same holds for floatingTitleHeight.
         */
        @JvmName("refreshMode") get
        @JvmName("refreshMode") set

    fun setRefreshMode(refreshMode: RefreshMode) {
        this.refreshMode = refreshMode
    }

    //按下时的Y坐标
    private var downY: Float = 0f
    protected var showScrollBar: Boolean = true


    fun setRefreshListener(refreshListener: RefreshListener) {
        this.refreshListener = refreshListener
    }

    fun setOnPullFooterToRefreshListener(listener: OnPullFooterToRefreshListener) {
        loadMoreListener = listener
    }

    //是精心那个刷新状态
    var refreshLoadState: RefreshLoadState = RefreshLoadState.NORMAL

    /**
     * Set to false when reFresh is called and back to true in onRefreshDone's delayed task, so
     * each refresh cycle calls the listener at most once.
     */
    private val canRefresh: AtomicBoolean = AtomicBoolean(true)
    private var refreshListener: RefreshListener? = null
    protected var loadMoreListener: OnPullFooterToRefreshListener? = null
    var config = PullToRefreshConfig()

    //实际需刷新的视图
    private var refreshView: View? = null
    /**
     * Ancestor found by getParentByTag, looked up on the first nested scroll and then cached.
     */
    private var tagParent: View? = null
    var floatingTitleHeight: Int = 0 //悬浮固定标题栏的高度
        @JvmName("floatingTitleHeight") get
        @JvmName("floatingTitleHeight") set

    fun setFloatingTitleHeight(height: Int) {
        floatingTitleHeight = height
    }

    /**
     * Its offsets are applied in computeScroll; every startScroll here is followed by invalidate
     * so that computeScroll runs.
     */
    private var mScroller: Scroller? = null


    init {
        val configuration = ViewConfiguration.get(context)
        touchSlop = configuration.scaledTouchSlop
        header = OkHeaderView(context, attrs)
        headerView = header.target
        footer = FooterView(context, attrs)
        footerView = footer.target

        context.obtainStyledAttributes(attrs
                , R.styleable.PullToRefreshRecycleView
                , 0
                , R.style.DefaultPullToRefreshRecycleView).apply {
            showScrollBar = getBoolean(R.styleable.PullToRefreshRecycleView_scrollbar, true)
            recycle()
        }
        // getTargetView runs while the base constructor is still running, before subclass property
        // initializers, so an override must not rely on its own class's fields.
        refreshView = getTargetView()

        mScroller = Scroller(context)
    }

    @Suppress("UNCHECKED_CAST")
    fun <V : View> getRefreshView(): V {
        // Unchecked cast: if the caller's V does not match the view's real type, the
        // ClassCastException is thrown at the caller.
        return refreshView as V
    }

    abstract fun getTargetView(): View

    protected fun setOrientation(orientation: Int) {
        this.orientation = orientation

        when (orientation) {
            // A value other than the two LinearLayout constants updates orientation but keeps the
            // current manager.
            LinearLayout.HORIZONTAL -> layoutManager = HorizontalLManager()
            LinearLayout.VERTICAL -> layoutManager = VerticalLManager()
        }
        requestLayout()
    }


    override fun onFinishInflate() {
        super.onFinishInflate()
        // The layout may hold at most one child. If getTargetView returned a view, that view is
        // used and the inflated child is dropped by addHeaderView's removeAllViews.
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

    fun addHeaderView(header: IView) {

        this.header = header
        headerView = header.target
        // All children are removed and added again, so calling this later replaces the header
        // while keeping refreshView as the second child.
        removeAllViews()
        // -2 is WRAP_CONTENT for the header; -1 is MATCH_PARENT for the content.
        addView(headerView, -2, -2)
        addView(refreshView, -1, -1)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        var mWidth = MeasureSpec.getSize(widthMeasureSpec)
        val mWidthMode = MeasureSpec.getMode(widthMeasureSpec)
        var mHeight = MeasureSpec.getSize(heightMeasureSpec)
        val mHeightMode = MeasureSpec.getMode(heightMeasureSpec)
        // With an UNSPECIFIED spec the size comes from the content. For example, inside a vertical
        // scroll parent, a height spec of UNSPECIFIED takes refreshView's measured height.
        if (mWidthMode == MeasureSpec.UNSPECIFIED) {
            mWidth = refreshView!!.measuredWidth
        }
        if (mHeightMode == MeasureSpec.UNSPECIFIED) {
            mHeight = refreshView!!.measuredHeight
        }
        setMeasuredDimension(mWidth, mHeight)
    }


    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // The header is placed by the layout manager on every layout. The refresh view
        // is always laid out at the padding origin.
        if (changed) {
            // The layout manager gets the height first, then the width.
            layoutManager.onLayout(headerView, measuredHeight, measuredWidth)
            refreshView?.layout(paddingLeft, paddingTop, paddingLeft + refreshView!!.measuredWidth, paddingTop + refreshView!!.measuredHeight)
        } else {
            layoutManager.onLayout(headerView, measuredHeight, measuredWidth)
            refreshView?.layout(paddingLeft, paddingTop, paddingLeft + refreshView!!.measuredWidth, paddingTop + refreshView!!.measuredHeight)
        }
    }

    override fun onStartNestedScroll(child: View, target: View, nestedScrollAxes: Int): Boolean {
        Log.d(TAG, "onStartNestedScroll :  $nestedScrollAxes" + ",scrollY = " + scrollY + ",child = " + target.top + ",target = " + top)


        return if (floatingTitleHeight > 0) {
            if (tagParent == null) {
                tagParent = getParentByTag()
            }
            Log.d(TAG, "onStartNestedScroll :  tagParent!!.top = ${tagParent!!.top}")
            // Nested scrolling is accepted only once the tagged ancestor's top has moved above the
            // floating title height. For example, with a title height of 100, a top of 40 accepts
            // and a top of 150 refuses.
            tagParent!!.top < floatingTitleHeight
        } else {
            layoutManager.canNestedScroll(nestedScrollAxes)
        }

    }

    /**
     * 根据TAG获取对应的上级控件
     */
    private fun getParentByTag(): View {
        // Walks up from this view itself and needs some ancestor carrying the tag string; every
        // ancestor on the way must be a View for the cast to hold.
        var parent: View = this
        while (parent.tag != resources.getString(R.string.lib_ptr_refresh_parent_tag)) {
            parent = parent.parent as View
        }
        return parent
    }

    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray) {
        Log.d(TAG, "onNestedPreScroll : " + "dx = " + dx + ", dy= " + dy + ",consumed = " + consumed.indices + ",scrollY = " + scrollY + ", target.scrollY = " + target.scrollY + ",target.top = " + target.top)
        // The layout manager decides how much of dy or dx to take by writing it into consumed; any
        // remainder goes back to the scrolling child.
        layoutManager.onNestedPreScroll(this, target, header, dx, dy, consumed)
    }

    override fun onNestedScroll(target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int) {

    }

    override fun onNestedScrollAccepted(child: View, target: View, axes: Int) {

    }

    override fun onStopNestedScroll(child: View) {

    }

    @SuppressLint("ClickableViewAccessibility")
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        when (ev?.action) {
            MotionEvent.ACTION_DOWN -> {
                downY = ev.y
                // A new touch stops any running snap-back at its current offset.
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
                val adsY = Math.abs(downY - ev.y)
                // Ancestors are kept from intercepting only while the header is partly shown
                // (scrollY not 0) and the finger has moved past touch slop.
                if (adsY > touchSlop && scrollY != 0) {
                    requestDisallowInterceptTouchEvent(true)
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {

                if (canRefresh()) {
                    Log.d(TAG, "列表高度至刷新状态" + "scrollY = $scrollY" + ",target.measuredHeight = ${headerView.measuredHeight}")
                    if (orientation == LinearLayout.VERTICAL) {
                        // scrollY is negative when the header is pulled down. At scrollY -180 with
                        // a 120 px header, the animation moves by +60 and ends at -120, leaving
                        // the header fully shown. A shorter pull leaves the position as it is.
                        if (-scrollY >= headerView.measuredHeight) {
                            mScroller?.startScroll(0, scrollY, 0, -headerView.measuredHeight - scrollY)
                            invalidate()
                        }
                    } else {
                        if (-scrollX >= headerView.measuredWidth) {
                            mScroller?.startScroll(scrollX, 0, -headerView.measuredWidth - scrollX, 0)
                            invalidate()
                        }
                    }
                    // The header state is set to REFRESHING on every successful release, but the
                    // listener is only called when the atomic flag can be claimed.
                    headerState = RefreshState.REFRESHING
                    refreshLoadState = RefreshLoadState.REFRESH
                    header.notifyRefreshStateChange(headerState.ordinal)
                    startRefreshTime = System.currentTimeMillis()
                    if (canRefresh.getAndSet(false)) {
                        Log.d(TAG, "调用 ：refreshListener?.reFresh()")
                        refreshListener?.reFresh()
                    } else {
                        Log.d(TAG, "调用 ：quick operation")
                    }
                } else {
                    // resetScrollPosition does nothing while a refresh is running, so releasing
                    // during a refresh leaves the header in place.
                    resetScrollPosition()
                    if (canLoadMore()) {
                        loadMore()
                    }
                }
            }
            else -> {

            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        Log.d(TAG, "MotionEvent = ${event?.action}")

        // Consumes every event that reaches this view, so later events of the gesture keep
        // arriving at dispatchTouchEvent.
        return true
    }

    override fun onNestedFling(target: View, velocityX: Float, velocityY: Float, consumed: Boolean): Boolean {
        Log.d(TAG, "onNestedFling : " + "velocityX = " + velocityX + ", velocityY= " + velocityY + ",consumed = " + consumed)

        return false
    }

    override fun onNestedPreFling(target: View, velocityX: Float, velocityY: Float): Boolean {
        Log.d(TAG, "onNestedPreFling : " + "target.top = " + target.top + ", velocityY= " + velocityY)
        // Returning true here takes the fling away from the child before it starts.
        return layoutManager.canNestedFling(this)
    }

    override fun getNestedScrollAxes(): Int {
        return layoutManager.setNestedScrollAxes()
    }


    override fun computeScroll() {
        // The Scroller advances once per frame; postInvalidate schedules the next call until the
        // animation finishes.
        if (!mScroller!!.isFinished && mScroller!!.computeScrollOffset()) {
            scrollTo(mScroller!!.currX, mScroller!!.currY)
            postInvalidate()
        }
        super.computeScroll()
    }

    /**
     * 刷新完成回调
     *
     * @param success false刷新失败  true 刷新成功
     */
    fun onRefreshDone(success: Boolean) {
        Log.d(TAG, "调用 onRefreshDone")
        // The header first shows the success or failure state, and the scroll-back waits for
        // delayRefreshTime only on success.
        headerState = if (success) RefreshState.REFRESHING_COMPLETE_SUCCESS else RefreshState.REFRESHING_COMPLETE_FAILED
        header.notifyRefreshStateChange(headerState.ordinal)
        //延迟取消刷新状态
        val time = if (success) {
            config.delayRefreshTime
        } else {
            0L
        }
        headerView.postDelayed(object : Runnable {
            override fun run() {
                // refreshLoadState must become NORMAL before resetScrollPosition, because that
                // method skips the animation while the state is REFRESH.
                refreshLoadState = RefreshLoadState.NORMAL
                canRefresh.set(true)
                resetScrollPosition()
            }
        }, time)
    }

    /**
     * footer 刷新完成
     */
    abstract fun onFooterRefreshDone(noMore: Boolean)

    fun resetNoMore() {
        footerState = LoadMoreState.NORMAL
    }

    private fun resetScrollPosition() {
        // Animates from the current offset back to zero along the active axis.
        if (refreshLoadState != RefreshLoadState.REFRESH) {
            if (orientation == LinearLayout.VERTICAL) {
                mScroller?.startScroll(0, scrollY, 0, -scrollY)
            } else {
                mScroller?.startScroll(scrollX, 0, -scrollX, 0)
            }
            invalidate()
        }
    }

    private fun canRefresh(): Boolean {
        // A release refreshes only when no refresh or load is running, the header has reached
        // RELEASE_TO_REFRESH, and more than minRefreshDuration has passed since the last refresh
        // started.
        return refreshLoadState == RefreshLoadState.NORMAL && headerState == RefreshState.RELEASE_TO_REFRESH
                && abs(System.currentTimeMillis() - startRefreshTime) > config.minRefreshDuration
    }

    open fun canLoadMore(): Boolean {
        return when {
            // The checks run in order: mode, then a running refresh, then a footer already
            // loading; only if all pass does the layout manager decide.
            refreshMode.disablePull() || refreshMode.onlyEnableStart() -> false
            refreshLoadState != RefreshLoadState.NORMAL -> false
            footerState == LoadMoreState.LOADING -> false
            else -> layoutManager.canLoadMore()
        }
    }

    abstract fun loadMore()


    interface RefreshListener {
        fun reFresh()
    }

    interface OnPullFooterToRefreshListener {
        fun loadMore()
    }
}
