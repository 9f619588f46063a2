/*
 * Builds a horizontally scrolling tab strip bound to a ViewPager, with one caller-made view per
 * page and a TabIndicator1 bar underneath. setup must be called once, after the pager has its
 * adapter; it validates sizes, creates the tab views, adds them and registers a page listener. On
 * every page selection the listener calls onSelected for the chosen tab and onNotSelected for the
 * others, then scrolls the strip so the chosen tab is fully visible. The indicator is created by
 * makeIndicator on the first call that finds tab views and a nonzero width, from setup or from
 * onLayout.
 */
package com.lorvavik.basic.library.widget.pager

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import com.lorvavik.basic.library.R

class PagerTab(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    init {
        // The inflated layout supplies the tabContainer, indicatorContainer and scrollView
        // children that every later findViewById relies on.
        LayoutInflater.from(context).inflate(R.layout.basic_layout_tab_page, this, true)
    }

    /**
     * These three are assigned only in setup; the page listener and makeIndicator read them, and
     * makeIndicator returns early while tabViews is still empty.
     */
    private lateinit var tabs: List<TabInfo>
    private lateinit var vp: ViewPager
    private lateinit var indicatorInfo: Indicator1Info
    /**
     * Indexes here match tabs and the pager's pages, which is what lets the listener use a page
     * position as a tab index.
     */
    private val tabViews = mutableListOf<View>()
    private val pageListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {
        }

        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
        }

        override fun onPageSelected(position: Int) {
            tabs.forEachIndexed { index, info ->
                if (index == position) {
                    info.onSelected(tabViews[index])
                } else {
                    info.onNotSelected(tabViews[index])
                }
            }
            checkTabSlideOut(position)
        }
    }

    fun setup(
        vp: ViewPager,
        indicatorInfo: Indicator1Info,
        tabs: List<TabInfo>
    ) {
        if (tabs.isEmpty()) {
            throw java.lang.IllegalStateException("tabs is empty")
        }
        // Equal counts keep every position the pager reports inside tabViews.
        if (vp.adapter == null || vp.adapter!!.count != tabs.size) {
            throw java.lang.IllegalStateException("ViewPager`s page size != tabs size")
        }
        // A non-empty tab container means setup already ran, so a second call is refused.
        if (findViewById<LinearLayout>(R.id.tabContainer).childCount != 0) {
            throw java.lang.IllegalStateException("PagerTab has initialized")
        }
        this.tabs = tabs
        this.vp = vp
        this.indicatorInfo = indicatorInfo
        tabs.forEach {
            tabViews.add(it.viewProvider(findViewById(R.id.tabContainer)))
        }
        makeTab()
        makeIndicator()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Runs on every layout pass, but the childCount check below means the indicator is only
        // ever created once.
        makeIndicator()
    }

    private fun makeIndicator() {
        if (tabViews.isEmpty() || width == 0) {
            return
        }
        if (findViewById<FrameLayout>(R.id.indicatorContainer).childCount <= 0) {
            val indicator = TabIndicator1(context)
            indicator.setup(
                vp,
                indicatorInfo.color,
                indicatorInfo.width,
                tabViews.map { it.layoutParams.width }
            )
            findViewById<FrameLayout>(R.id.indicatorContainer).addView(
                indicator,
                LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    indicatorInfo.height
                ).apply {
                    gravity = (Gravity.BOTTOM)
                }
            )
            // Shifts the bar up from the container's bottom edge by bottomPadding pixels.
            indicator.translationY = -indicatorInfo.bottomPadding.toFloat()
        }
    }


    /**
     * Scrolls by the amount the tab sticks out. With a 300-wide viewport scrolled to 100, a tab
     * ending at 450 gives 450 - 100 - 300 = 50, scrolling right 50; a tab starting at 80 gives 80
     * - 100 = -20, scrolling left 20.
     */
    private fun checkTabSlideOut(index: Int) {
        val scrollViewWidth = findViewById<HorizontalScrollView>(R.id.scrollView).width
        val tabView = tabViews[index]
        val scrollerViewLeft = findViewById<HorizontalScrollView>(R.id.scrollView).scrollX
        val tabViewLeft = tabView.left
        val tabViewRight = tabView.right
        // A zero width or right edge means nothing has been laid out yet, so no scroll is
        // attempted.
        if (scrollViewWidth == 0 || tabViewRight == 0) {
            return
        }
        if (tabViewRight - scrollerViewLeft - scrollViewWidth > 0) {
            findViewById<HorizontalScrollView>(R.id.scrollView).smoothScrollBy(
                tabViewRight - scrollerViewLeft - scrollViewWidth, 0
            )
        } else if (tabViewLeft - scrollerViewLeft < 0) {
            findViewById<HorizontalScrollView>(R.id.scrollView).smoothScrollBy(
                tabViewLeft - scrollerViewLeft, 0
            )
        }
    }

    private fun makeTab() {
        // Removing first keeps the listener registered at most once on the pager.
        vp.removeOnPageChangeListener(pageListener)
        vp.addOnPageChangeListener(pageListener)
        tabViews.forEach { view ->
            val w = view.layoutParams.width
            // A definite pixel width is required because the indicator computes bar positions from
            // these numbers rather than from measured sizes.
            if (w <= 0) {
                throw IllegalStateException("you must specify view`s layout params width with a definite value")
            }
            findViewById<LinearLayout>(R.id.tabContainer).addView(view)
        }
        // Starts with tab 0 marked as selected, which matches TabIndicator1's requirement that the
        // pager's current item be 0.
        tabs.forEachIndexed { index, info ->
            if (index == 0) {
                info.onSelected(tabViews[index])
            } else {
                info.onNotSelected(tabViews[index])
            }
        }
    }

    /**
     * Color is passed to the indicator as its paint color, width as the bar width and height as
     * the indicator view's height, in pixels.
     */
    class Indicator1Info {
        var color: Int = 0
        var width: Int = 0
        var height: Int = 0
        var bottomPadding: Int = 0
    }

    /**
     * All three must be assigned before setup, or reading them throws
     * UninitializedPropertyAccessException.
     */
    class TabInfo {
        lateinit var viewProvider: (root: LinearLayout) -> View
        lateinit var onSelected: (tabView: View) -> Unit
        lateinit var onNotSelected: (tabView: View) -> Unit
    }
}
