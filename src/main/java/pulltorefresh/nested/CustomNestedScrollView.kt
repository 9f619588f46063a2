/*
 * Lets a scroll view whose single child holds header views and a RecyclerView scroll the header
 * away before the list itself scrolls. After inflation it finds the last RecyclerView among that
 * child's children and, on a later layout pass, fixes its height to this view's parent's measured
 * height. Each measure recomputes headerHeight from the other children, and onScrollChanged
 * mirrors the offset into scrollOrigin. The nested pre-scroll and pre-fling hooks compare those
 * two values to decide whether this view or the list takes the motion.
 */
package pulltorefresh.nested

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

/**
 *    description : 可以嵌套在 NestedScrollingChild
 */
class CustomNestedScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    NestedScrollView(context, attrs, defStyleAttr) {
    private val TAG = CustomNestedScrollView::class.java.simpleName

    /**
     * Sum of the measured heights of the non-RecyclerView children of the first child, recomputed
     * in onMeasure; nested motion is taken here only while the offset is below it.
     */
    private var headerHeight = 0  //可以滑动的距离,如果超过这个距离,开始滚动RecycleView
    /**
     * Last vertical offset passed to onScrollChanged, so it follows scrollY.
     */
    private var scrollOrigin = 0

    override fun onFinishInflate() {
        super.onFinishInflate()
        val group =
            getChildAt(0) //获得根布局,这里根布局可以多样化,可以不是LinearLayout,继承 ViewGroup就可以

        var recyclerView: RecyclerView? = null

        if (group is ViewGroup) {
            // Walking down from the last index and breaking on the first match picks the last
            // RecyclerView; with none, or a non-ViewGroup first child, the listener below does
            // nothing.
            for (i in group.childCount - 1 downTo 0) {   //标准取反逆序时,用这个来,不会被牵连
                if (group.getChildAt(i) is RecyclerView) { //从后往前遍历,第一个符合当做,这里如果先到了,就会被直接赋值,所以是差了第一个RecycleView
                    recyclerView = group.getChildAt(i) as RecyclerView
                    break
                }
            }
        }
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val height = (parent as View).measuredHeight
                //如果根布局中的RecyclerView没有指定高度,那么把高度设置为父布局高度,也就是这个NestedScrollView的高度,
                if (recyclerView != null) {
                    val layoutParams = recyclerView.layoutParams
                    // A negative height means MATCH_PARENT or WRAP_CONTENT. A fixed parent height
                    // makes the scroll range roughly the header height when this view fills its
                    // parent. The listener is removed only in this branch.
                    if (layoutParams.height < 0) {
                        Log.d(
                            TAG, "layoutParams.height= "
                                    + layoutParams.height
                                    + ",height = "
                                    + height
                        )
                        layoutParams.height = height
                        recyclerView.layoutParams = layoutParams
                        /*NestedScrollView一旦发生滚动,如果RecyclerView设置了高度,就会显示RecyclerView内部的滚动效果,
                         如果设置为父布局高度,就看不到这个效果,本质和 RecyclerView 嵌套的滚动问题类似,只不过组合靠的不是 NestedScrollView
                         */viewTreeObserver.removeOnGlobalLayoutListener(this)
                    }
                }
            }
        })
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        //如果这里 NestedScrollView的 layout_height=match_parent,那么这里的高度就是父布局高度
        val parentHeight = (parent as View).measuredHeight
        Log.d(
            TAG, "onMeasure,parentHeight = "
                    + parentHeight
        )
        // super must measure the children first, since calculateHeaderHeight reads their
        // measuredHeight.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // 重新测量头部布局与底部布局的高度
        headerHeight = calculateHeaderHeight()
        Log.d(TAG, "onMeasure : headerHeight=$headerHeight")
    }

    /**
     * 遍历所有的 非recycleView 的元素,累加高度,等于header部分的高度
     * RecyclerView 一样是不滑动的,不可以滑动
     */
    private fun calculateHeaderHeight(): Int {
        var height = 0

        val group =
            getChildAt(0) //获得根布局,这里根布局可以多样化,可以不是LinearLayout,继承 ViewGroup就可以
        if (group is ViewGroup) {
            for (i in 0 until group.childCount) {
                if (group.getChildAt(i) is RecyclerView) {
                    continue
                } else {
                    // Only measured heights are summed; margins are not counted.
                    height += group.getChildAt(i).measuredHeight
                }
            }
        }
        return height
    }

    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray) {
        // Child 滑动之前回调,当 Child 自己滑动的距离 dx/dy 被 Parent 处理掉时,
        //consumed[0] 和 consumed[1]就是对应 dx 和 dy 的消耗值

        //往上滑动  直到scrollOrigin == height 就不能在网上滚动了
        //往下滑动,直到 scrollY==0就不能在网下滚动了
        //两件事,一件是NestedScrollView的滚动,一件是要告诉RecycleView被消耗了多少距离
        if (scrollOrigin < headerHeight) { //当且仅当 这个滚动是向上的滚动且未超出 我们要的滚动范围
            // Both directions are taken while the offset is below headerHeight. Example:
            // headerHeight 300, scrollY 250, dy 80 with a range of 300: the scroll is clamped,
            // consumed[1] is 50 and the list keeps 30.
            val oldScrollY = scrollY
            scrollBy(dx, dy) //NestedScrollView  dy 是正的,该滚动的就滚动起来
            // 消耗的距离,不要 RecycleView处理了,放到这里消耗了就好,
            consumed[0] = dx
            consumed[1] = scrollY - oldScrollY
        }
        Log.d(
            TAG, "onNestedPreScroll :target = "
                    + target
                    + ",dy = "
                    + dy
                    + " "
        )
        // super forwards the pre-scroll to this view's own nested-scrolling parent.
        super.onNestedPreScroll(target, dx, dy, consumed)
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        //直接保存起来,其实nestedScrollView有这个方法可以直接获得当前滚动的塞岁数,无需自己处理,这里这么写是为了自定义CustomNestedScrollView对外提供接口的意思
        scrollOrigin = t
        Log.d(
            TAG, "onScrollChanged : t = "
                    + t
        )
        super.onScrollChanged(l, t, oldl, oldt)
    }

    override fun onNestedPreFling(target: View, velocityX: Float, velocityY: Float): Boolean {
        Log.d(
            TAG, "velocityY = "
                    + velocityY
        )
        //这里本质是手指抬起后,将 fling 本应属于 RecycleView的滚动处理事件给另一个共享的 NestedScrollView ,并告诉自己消费了,自己就什么都不要作了

        //我们在这里将 RecycleView的 fling Velocity给了 本方法的 velocityY,
        //然后自己消耗掉了这个 velocity,那么RecycleView怎么知道的呢? 就是靠的 super.onNestedPreFling方法
        //这个方法中会去向它的parent(整个 LinearLayout,LinearLayout 类型是 NestedScrollViewChild) 触发 dispatchNestedPreFling
        //给父布局其实是为了告诉父布局 剩余的 velocity,意思时你看着办,这里

        if(scrollOrigin < headerHeight){
            // With the header still partly shown, this view flings with the list's velocity and
            // returns true, so the list does not fling itself.
            fling(velocityY.toInt())
            return true
        }

        return super.onNestedPreFling(target, velocityX, velocityY)
    }
}
