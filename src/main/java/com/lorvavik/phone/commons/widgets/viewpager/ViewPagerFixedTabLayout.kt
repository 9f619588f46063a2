/*
 * Shows a row of equal-width title TextViews plus a ViewPagerFixedIndicator from an inflated
 * layout and keeps the tabs in step with a ViewPager. setup clears the old tabs, then posts the
 * build so width is known. The posted build creates one tab per title and lets the caller style
 * each tab and size the indicator. On every page selection each tab gets onSelectChanged, telling
 * it whether it is the selected one. Tapping a tab switches pages, or calls onTabClickListener
 * when that page is already showing.
 */
package com.lorvavik.phone.commons.widgets.viewpager

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.lorvavik.phone.commons.R
import kotlinx.android.synthetic.main.layout_viewpager_fixed_tab.view.*

class ViewPagerFixedTabLayout : FrameLayout {

    private val textViews = ArrayList<TextView>()

    private var onSelectChanged: ((TextView, Boolean)->Unit)? = null

    var onTabClickListener: ((Int)->Unit)? = null

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context)
            .inflate(R.layout.layout_viewpager_fixed_tab, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context)
            .inflate(R.layout.layout_viewpager_fixed_tab, this)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        for (i in 0 until tabContainer.childCount) {
            val childAt = tabContainer.getChildAt(i)
            // Children with width 0 or a MATCH_PARENT/WRAP_CONTENT constant get an equal share,
            // e.g. 3 children across 900 px get 300 each; tabs from setup already have a positive
            // width and are skipped.
            if (childAt.layoutParams.width<1){
                childAt.layoutParams.width = width / tabContainer.childCount
                childAt.requestLayout()
            }
        }
    }

    private val pageListener = object : ViewPager.OnPageChangeListener{
        override fun onPageScrollStateChanged(state: Int) {
        }

        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
        }

        override fun onPageSelected(position: Int) {
            textViews.forEachIndexed { index, textView ->
                onSelectChanged?.invoke(textView, index == position)
            }
        }
    }

    /**
     * @param titles 必须和父view的column一致
     */
    fun setup(
        viewPager: ViewPager,
        titles: Array<String>,
        onSetText: (Int, TextView) -> Unit,
        onSelectChanged: (TextView, Boolean)->Unit,
        setUpIndicator: (ViewPagerFixedIndicator) -> Int) {
        if (titles.isEmpty()) {
            throw IllegalStateException("title is empty")
        }
        // Clearing both keeps textViews index-aligned with the pager positions that the listener
        // compares against.
        tabContainer.removeAllViews()
        textViews.clear()
        this.onSelectChanged = onSelectChanged
        post {
            // E.g. 1080 px across 4 titles gives 270 px per tab; any remainder is left empty.
            val tabWidth = width / titles.size
            titles.forEachIndexed { index, s ->
                val view = TextView(context)
                textViews.add(view)
                val params = FrameLayout.LayoutParams(tabWidth, -1)
                view.layoutParams = params
                view.gravity = Gravity.CENTER
                view.isSingleLine = true
                view.textSize = 15F
                view.text = s
                tabContainer.addView(view)
                view.setOnClickListener {
                    if (viewPager.currentItem == index) {
                        onTabClickListener?.invoke(index)
                    } else {
                        viewPager.currentItem = index
                    }
                }
                onSetText(index, view)
            }

            val indicatorHeight = setUpIndicator(indicator)
            indicator.layoutParams.height = indicatorHeight
            indicator.requestLayout()

            // Marks tab 0 as selected directly, because the listener only reacts to later
            // selections. Removing it before adding means repeated setup calls don't register it
            // twice.
            pageListener.onPageSelected(0)
            viewPager.removeOnPageChangeListener(pageListener)
            viewPager.addOnPageChangeListener(pageListener)
        }
    }
}
