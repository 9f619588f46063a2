/*
 * Supplies custom tab views for an AnimationTabLayout and restyles them while the pager scrolls.
 * onBindTabItem inflates tab_item_layout for each tab, copies the tab's text into it and picks an
 * icon from iconsId. onTabScrolled acts only when the reported position is the selected tab. It
 * first returns every other tab to plain text at normal size, then shows the selected tab's icon
 * and enlarges it according to the scroll offset. The two methods share no fields; onTabScrolled
 * works on the custom views that onBindTabItem installed, found again through the TabLayout.
 */
package com.lorvavik.prepare.recommend.base

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.google.android.material.tabs.TabLayout
import com.lorvavik.prepare.R
import com.lorvavik.teacher.phone.widgets.library.viewpager.AnimationTabAdapter
import com.lorvavik.teacher.phone.widgets.library.viewpager.AnimationTabLayout
import kotlinx.android.synthetic.main.tab_item_layout.view.*

class AnimationTabLayoutAdapter(context: Context, var iconsId: ArrayList<Int>) : AnimationTabAdapter() {

    override fun onBindTabItem(tab: TabLayout.Tab, position: Int) {
        tab.setCustomView(R.layout.tab_item_layout)
        tab.customView?.apply {
            val tabText = findViewById<TextView>(R.id.tabText)
            val tabIcon = findViewById<ImageView>(R.id.tabIcon)
            tabText.text = tab.text
            // The modulo wraps positions past the end of the list, so with three icons tab 4 gets
            // iconsId[1]; an empty list leaves the layout's own icon.
            if(iconsId.isNotEmpty()) tabIcon.setImageResource(iconsId[position % iconsId.size])
        }
    }

    override fun onTabScrolled(tabLayout: AnimationTabLayout, position: Int, offset: Float, offsetWidth: Int) {
        val lastView = tabLayout.getTabAt(position)?.customView
        val tabCount = tabLayout.tabCount
        // Scroll callbacks for any position other than the selected one change nothing.
        if (position == tabLayout.selectedTabPosition) {
            for (realPos in 0 until tabCount) {
                val customView = tabLayout.getTabAt(realPos)?.customView
                // Skips the selected tab's own view so the reset below cannot undo its highlight.
                if(customView == lastView)
                    continue
                if (customView != null) {
                    customView.tabIcon?.visibility = View.GONE
                    customView.tabText?.isSelected = false
                    customView.scaleX = 1f
                    customView.scaleY = 1f
                    // Resetting any attached animation keeps a previously enlarged tab from
                    // carrying leftover animation state.
                    customView.animation?.reset()
                    customView.isSelected = false
                }
            }

            lastView?.apply {
                tabIcon?.visibility = View.VISIBLE
                tabText?.isSelected = true
                // the selected tab grows by up to 20% as the scroll offset approaches zero
                val scale = (1f - offset) * 0.2f + 1f
                // For example, offset 0.5 gives scale 1.1 and offset 0 gives 1.2, applied equally
                // on both axes.
                scaleX = scale
                scaleY = scale
                isSelected = true
            }
        }
    }
}
