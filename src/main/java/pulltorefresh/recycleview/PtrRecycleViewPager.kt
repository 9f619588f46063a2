/*
 * Hosts an internally created RecyclerView and a footer view, handing footer placement and the
 * nested-scroll axis, pre-scroll and pre-fling decisions to an ILayoutManager. A load starts in
 * one of two ways. The first is when the list's second-to-last item becomes its last fully visible
 * one. The second is when a touch ends with this view's scrollX at least the footer's width; a
 * Scroller then holds the offset at that width. loadState and refreshLoadState block repeated
 * requests and keep the offset while loading, and no new load can start until onFooterRefreshDone
 * returns refreshLoadState to NORMAL.
 */
package pulltorefresh.recycleview

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Scroller
import androidx.core.view.NestedScrollingParent
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import pulltorefresh.footer.VpFooterView
import pulltorefresh.header.IView
import pulltorefresh.header.target
import pulltorefresh.layout.HorizontalVpLayoutM
import pulltorefresh.layout.ILayoutManager
import pulltorefresh.state.LoadMoreState
import pulltorefresh.state.RefreshLoadState

/**
 *    description : 这里准备写一个带分页功能的 RecycleView控件
 *    竖向的滚动列表+带横向的分页控件
 */
class PtrRecycleViewPager @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet,
    defStyle: Int = 0
) :
    ViewGroup(context, attributeSet, defStyle), NestedScrollingParent {
    private val TAG = "PtrRecycleViewPager"

    // 加载新的页面,可以动态加载不同的footerView
    private var footer: IView = VpFooterView(context)
    /**
     * Kept in step with footer; addFooterView replaces both together.
     */
    private var footerView = footer.target


    //RecycleView 外层包着一个加载框
    val refreshView: RecyclerView
    private var loadMoreListener: OnLoadMoreListener? = null
    var maxUpScroll = 100  //测试时的最大偏移量,到右滑多大距离,就加载下一页

    //当前刷新状态
    var loadState = LoadMoreState.NORMAL
    private val DEFAULT_FACTOR = 4.0f

    //参与判断，如果scrollState==0 且 刷新状态为正在刷新  则继续不再执行,否则会多次执行 onScrollStateChanged
    var refreshLoadState: RefreshLoadState =
        RefreshLoadState.NORMAL

    //阻力系数
    var resistance: Float = DEFAULT_FACTOR
    /**
     * Position that last started a list-end load; -1 lets the first match through, and the same
     * position is skipped until new items move it.
     */
    private var loadPosition = -1

    //不同的 ViewPager 对应的 LayoutManager不同
    private var lm:ILayoutManager = HorizontalVpLayoutM()

    private var mlastTouchEvent: MotionEvent? = null
    /**
     * Animates scrollX back to zero or to the footer width, advanced by computeScroll.
     */
    private var mScroller: Scroller? = null
    fun setOnLoadMoreListener(listener: OnLoadMoreListener) {
        loadMoreListener = listener
    }

    interface OnLoadMoreListener {
        fun loadMore()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // A single XML child is discarded as well, because addFooterView calls removeAllViews
        // before adding the list and the footer.
        if (childCount > 1) {
            throw Exception("parent must have only child")
        }
        addFooterView(footer)
    }

    private fun setRefreshView() : RecyclerView{
        val recyclerView = RecyclerView(context)

        //解决notifyDataSetChanged()的时候,有闪烁的问题
        recyclerView.itemAnimator = null

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Passing 0, the idle state, makes the end-of-list check run on every scroll step,
                // not only when scrolling stops.
                scrollStateChanged(0)
            }
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                scrollStateChanged(newState)
            }
        })
        return recyclerView
    }

    private fun scrollStateChanged(newState: Int) {
        if (newState == 0) {
            val layoutManager = refreshView.layoutManager ?: return
            //用于表示列表的总数量
            val itemCount = layoutManager.itemCount

            //当前显示范围内的最后一个位置
            val lastCompleteVisiblePosition = getLastCompleteVisiblePosition()

            // Example: with 20 items this fires when position 18 is the last fully visible one; if
            // item 19 is already fully visible the position is 19 and nothing fires.
            if (lastCompleteVisiblePosition == itemCount - 2 && layoutManager.itemCount >= layoutManager.childCount && (loadState == LoadMoreState.NORMAL ||
                        loadState == LoadMoreState.DONE) && canLoadMore() //可以加载更多
            ) { //为了不多次调用
                if (loadPosition != lastCompleteVisiblePosition) { //最后完成可以的位置不等哦,在不多次调用
                    loadPosition = lastCompleteVisiblePosition
                    Log.d(TAG, "调用 :loadMorelistener?.loadMore(): $loadState")
                    loadState = LoadMoreState.LOADING
                    footer.notifyRefreshStateChange(loadState.ordinal)

                    // LOAD makes canLoadMore false, so neither this path nor the touch-release
                    // path requests again until onFooterRefreshDone.
                    refreshLoadState = RefreshLoadState.LOAD
                    loadMoreListener?.loadMore()
                }

            }
        }
    }

    /**
     * Each call rebuilds the children: the list at index 0 filling this view, then the footer at
     * its content size.
     */
    fun addFooterView(footer: IView){
        this.footer = footer
        this.footerView = footer.target
        removeAllViews()
        addView(refreshView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        addView(footerView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
    }

    init {
        mScroller = Scroller(context)
        refreshView = setRefreshView()
    }

    fun setAdapter(adapter: RecyclerView.Adapter<*>) {
        refreshView.adapter = adapter
    }


    fun setLayoutManager(layoutManager: RecyclerView.LayoutManager){
        refreshView.layoutManager = layoutManager
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // Children get this view's own specs, so the MATCH_PARENT list takes the full available
        // size.
        measureChildren(widthMeasureSpec, heightMeasureSpec) //测量子布局,这里应该只有一个,就是RecycleView

        val wm = MeasureSpec.getMode(widthMeasureSpec) //测量模式
        val ws = MeasureSpec.getSize(widthMeasureSpec) //测量尺寸
        val hm = MeasureSpec.getMode(heightMeasureSpec)
        val hs = MeasureSpec.getSize(heightMeasureSpec)

        //未限定尺寸时使用 RecycleView 测量出的尺寸
        val width = if ((wm == MeasureSpec.UNSPECIFIED)) refreshView.measuredWidth else ws
        val height = if (hm == MeasureSpec.UNSPECIFIED) refreshView.measuredHeight else hs
        setMeasuredDimension(width, height)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Both branches do the same: the list sits at the padded origin, and lm places the footer
        // from the list's bottom and right edges.
        if (changed) {
            refreshView.layout(
                paddingLeft, paddingTop, paddingLeft + refreshView.measuredWidth, paddingTop + refreshView.measuredHeight
            )
            lm.onLayout(footerView,paddingTop+ refreshView.measuredHeight,paddingLeft + refreshView.measuredWidth )
        } else {
            refreshView.layout(paddingLeft, paddingTop, paddingLeft + refreshView.measuredWidth, paddingTop + refreshView.measuredHeight)
            lm.onLayout(footerView,paddingTop+ refreshView.measuredHeight,paddingLeft + refreshView.measuredWidth )
        }
    }



    override fun onStartNestedScroll(child: View, target: View, nestedScrollAxes: Int): Boolean {
        Log.d(TAG, "onStartNestedScroll :  " + nestedScrollAxes)
        return lm.canNestedScroll(nestedScrollAxes)
    }


    override fun onNestedScrollAccepted(child: View, target: View, axes: Int) {
    }

    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray) {
        // lm receives this view, the footer and the consumed array, and fills that array for the
        // child.
        lm.onNestedPreScroll(this, target, footer, dx, dy, consumed)
    }


    override fun onNestedScroll(
        target: View,
        dxConsumed: Int,
        dyConsumed: Int,
        dxUnconsumed: Int,
        dyUnconsumed: Int
    ) {
    }



    override fun onNestedFling(
        target: View,
        velocityX: Float,
        velocityY: Float,
        consumed: Boolean
    ): Boolean {
        Log.d(
            TAG,
            "onNestedFling : velocityX = " + velocityX + ", velocityY= " + velocityY + ",consumed = " + consumed
        )
        // Returning false leaves the fling unconsumed; with the empty callbacks around it,
        // leftover scroll is ignored.
        return false
    }

    override fun onNestedPreFling(target: View, velocityX: Float, velocityY: Float): Boolean {
        Log.d(
            TAG,
            """
                 onNestedPreFling  :  ScrollX = $scrollX,target.top = ${target.top}, velocityY= $velocityY
                """.trimIndent()
        )
        // A true result from lm stops the child from flinging.
        return lm.canNestedFling(this)
    }

    override fun onStopNestedScroll(child: View) {
    }


    override fun getNestedScrollAxes(): Int {
        return lm.setNestedScrollAxes()
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        mlastTouchEvent = MotionEvent.obtain(ev)
        when (ev?.action) {
            MotionEvent.ACTION_DOWN ->                 //添加了滑动之后,在按下时,Scroller还在mFinished=false,还在处理滑动事件,所以不进行下次滑动!
                if (!mScroller!!.isFinished) {
                    mScroller?.abortAnimation()
                    invalidate()
                }
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> if (scrollX > 0) {
                Log.d(TAG,"列表高度至刷新状态scrollX = $scrollX,target.measuredWidth = ${footerView.measuredWidth}")
                if (scrollX >= footerView.measuredWidth) {
                    //延迟显示到 footer 到 footerView.measuredWidth
                    mScroller?.startScroll(scrollX, 0, footerView.measuredWidth - scrollX,0)
                    invalidate()
                    // After a request refreshLoadState is LOAD, so the else-if below marks LOADING
                    // and updates the footer.
                    if (canLoadMore()) {
                        loadState = LoadMoreState.LOADING
                        Log.d(TAG, "调用 ：loadMoreListener?.loadMore()")
                        refreshLoadState = RefreshLoadState.LOAD
                        loadMoreListener?.loadMore()
                    }
                    if (loadState === LoadMoreState.NO_MORE) {
                        // This replaces the settle started above with a scroll back to zero; the
                        // reset is not blocked because loadState is not LOADING.
                        resetScrollPosition()
                    } else if (refreshLoadState !== RefreshLoadState.NORMAL) {
                        loadState = LoadMoreState.LOADING
                        footer.notifyRefreshStateChange(loadState.ordinal)
                    }
                } else {
                    // Pulled less than the footer width: animate back without loading.
                    resetScrollPosition()
                }
            } else {
                // A negative offset is animated back too; at zero nothing happens.
                resetScrollPosition()
            }
        }
        // Dispatch always continues; the branches above only change the offset and the states.
        return super.dispatchTouchEvent(ev)
    }

    override fun computeScroll() {
        // Each frame jumps to the Scroller's current position and asks for another frame until it
        // finishes.
        if (!mScroller!!.isFinished && mScroller!!.computeScrollOffset()) {
            scrollTo(mScroller!!.currX, mScroller!!.currY)
            postInvalidate()
        }
        super.computeScroll()
    }

    private fun resetScrollPosition() {
        // Staying put while LOADING keeps the footer shown until the load ends.
        if (scrollX == 0 || loadState === LoadMoreState.LOADING) { //正在loading时不还原
            return
        }
        Log.d(TAG, "还原列表 : resetScrollPosition")
        mScroller?.startScroll(scrollX, 0, -scrollX,  0)
        invalidate()
    }

    fun canLoadMore(): Boolean {
        Log.d(
            TAG, "scrollStateChanged = "
                    + loadState + ", refreshLoadState = " + refreshLoadState
        )
        // Needs an idle refresh state and data not exhausted; NORMAL and DONE loadState both pass.
        return refreshLoadState === RefreshLoadState.NORMAL && loadState !== LoadMoreState.NO_MORE
    }

    fun onFooterRefreshDone(noMore: Boolean) {
        // loadState must leave LOADING before resetScrollPosition, or the reset would return early
        // and the footer would stay shown.
        loadState = if (noMore) LoadMoreState.NO_MORE else LoadMoreState.DONE
        resetScrollPosition()
        refreshLoadState = RefreshLoadState.NORMAL //重置为空闲状态 NORMAL,但是状态需要保存 loadState
        footer.notifyRefreshStateChange(loadState.ordinal)
        Log.d(TAG, "setFooterRefreshDone : noMore = $noMore")
    }


    //获取最后一个完成的可见的item
    fun getLastCompleteVisiblePosition(): Int {
        var lastVisiblePosition = 0
        val layoutManager = refreshView.layoutManager
        if (layoutManager is GridLayoutManager) {
            lastVisiblePosition = (layoutManager as GridLayoutManager).findLastCompletelyVisibleItemPosition()
        } else if (layoutManager is StaggeredGridLayoutManager) {
            val staggeredGridLayoutManager: StaggeredGridLayoutManager =
                layoutManager as StaggeredGridLayoutManager
            val lastPositions: IntArray = IntArray(staggeredGridLayoutManager.getSpanCount())
            staggeredGridLayoutManager.findLastCompletelyVisibleItemPositions(lastPositions)
            // Largest position over all spans; spans reporting 17 and 18 give 18.
            lastVisiblePosition = lastPositions.max() ?: lastPositions[0]
        } else {
            // Any other layout manager, or none, fails this cast; with no fully visible item the
            // result is -1.
            lastVisiblePosition = (layoutManager as LinearLayoutManager).findLastCompletelyVisibleItemPosition()
        }
        return lastVisiblePosition
    }

}
