/*
 * Links a TabLayout to a ViewPager and lets an AnimationTabAdapter bind each tab and follow pager
 * scrolling, through one page-change listener owned by this layout.
 */
package com.lorvavik.teacher.phone.widgets.library.viewpager

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout

/**
 * TabLayout whose tabs are bound and animated by an [AnimationTabAdapter].
 */
class AnimationTabLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : TabLayout(context, attrs, defStyleAttr) {

    private var tabAdapter: AnimationTabAdapter? = null

    private val pageChangeListener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            // The adapter is read on each scroll step, so calling setup again with a new adapter
            // redirects this listener.
            tabAdapter?.onTabScrolled(this@AnimationTabLayout, position, positionOffset, positionOffsetPixels)
        }
    }

    fun setup(viewPager: ViewPager, adapter: AnimationTabAdapter) {
        tabAdapter = adapter
        // Tabs exist only after setupWithViewPager builds them from the pager's adapter, so
        // binding must come after it.
        setupWithViewPager(viewPager)
        for (position in 0 until tabCount) {
            getTabAt(position)?.let { adapter.onBindTabItem(it, position) }
        }
        // Removing the listener first keeps it registered only once when setup runs again on the
        // same pager.
        viewPager.removeOnPageChangeListener(pageChangeListener)
        viewPager.addOnPageChangeListener(pageChangeListener)
        // Draws the starting state right away, with zero offset, before any scroll arrives.
        adapter.onTabScrolled(this, viewPager.currentItem, 0f, 0)
    }
}
