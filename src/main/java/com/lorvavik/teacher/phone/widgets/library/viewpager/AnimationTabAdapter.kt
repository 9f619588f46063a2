package com.lorvavik.teacher.phone.widgets.library.viewpager

import com.google.android.material.tabs.TabLayout

/**
 * Binds the tabs of an [AnimationTabLayout] and animates them while the pager scrolls.
 */
open class AnimationTabAdapter {

    /**
     * Called once for each tab after the layout is set up with its pager.
     */
    open fun onBindTabItem(tab: TabLayout.Tab, position: Int) {
    }

    /**
     * Called on each pager scroll step with the page offset (0..1) and its pixel offset.
     */
    open fun onTabScrolled(tabLayout: AnimationTabLayout, position: Int, offset: Float, offsetWidth: Int) {
    }
}
