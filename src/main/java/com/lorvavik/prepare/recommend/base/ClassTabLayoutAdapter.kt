/*
 * Gives text-only tabs the same scroll-driven highlight as the icon adapter, using
 * layout_tab_text_item as each tab's custom view. onTabScrolled acts only when the reported
 * position equals the selected tab. It clears selection, scale and animation on every other tab
 * view before it marks and enlarges the selected one. onBindTabItem only copies the tab's text
 * into the inflated view.
 */
package com.lorvavik.prepare.recommend.base

import android.widget.TextView

import com.google.android.material.tabs.TabLayout
import com.lorvavik.prepare.R
import com.lorvavik.teacher.phone.widgets.library.viewpager.AnimationTabAdapter
import com.lorvavik.teacher.phone.widgets.library.viewpager.AnimationTabLayout
import kotlinx.android.synthetic.main.layout_tab_text_item.view.*

class ClassTabLayoutAdapter : AnimationTabAdapter() {

    override fun onTabScrolled(tabLayout: AnimationTabLayout, position: Int, offset: Float, offsetWidth: Int) {
        val lastView = tabLayout.getTabAt(position)?.customView
        val tabCount = tabLayout.tabCount
        // Offsets reported for unselected positions are ignored, so only the selected tab is ever
        // scaled.
        if (position == tabLayout.selectedTabPosition) {
            for (realPos in 0 until tabCount) {
                val customView = tabLayout.getTabAt(realPos)?.customView
                // The selected view is left out of the reset loop and styled on its own
                // afterwards.
                if(customView == lastView)
                    continue
                if (customView != null) {
                    customView.tabText?.isSelected = false
                    customView.scaleX = 1f
                    customView.scaleY = 1f
                    customView.animation?.reset()
                    customView.isSelected = false
                }
            }

            lastView?.apply {
                tabText?.isSelected = true
                // the selected tab grows by up to 20% as the scroll offset approaches zero
                val scale = (1f - offset) * 0.2f + 1f
                // For example, offset 0.25 gives scale 1.15 on both axes.
                scaleX = scale
                scaleY = scale
                isSelected = true
            }
        }
    }

    override fun onBindTabItem(tab: TabLayout.Tab, position: Int) {
        // The inflated layout must contain a TextView with id tabText, because the text is
        // assigned to that view without a null check.
        tab.setCustomView(R.layout.layout_tab_text_item)
        tab.customView?.apply {
            val tabText = findViewById<TextView>(R.id.tabText)
            tabText.text = tab.text
        }
    }

}
