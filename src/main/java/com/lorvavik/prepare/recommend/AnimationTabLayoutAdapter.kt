/*
 * Binds each tab of an AnimationTabLayout to a custom layout holding a text and an icon. While the
 * layout scrolls, it highlights and enlarges the selected tab and resets all the other tabs.
 * onBindTabItem must run first so that each tab has the custom view that onTabScrolled later looks
 * up. The context constructor argument is not stored.
 */
package com.lorvavik.prepare.recommend

import android.content.Context
import android.support.design.widget.TabLayout
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lorvavik.prepare.R
import com.lorvavik.teacher.phone.widgets.library.viewpager.AnimationTabAdapter
import com.lorvavik.teacher.phone.widgets.library.viewpager.AnimationTabLayout

class AnimationTabLayoutAdapter(context: Context, var iconsId: ArrayList<Int>)
    : AnimationTabAdapter() {

    override fun onBindTabItem(tab: TabLayout.Tab, position: Int) {
        tab.setCustomView(R.layout.tab_item_layout)
        tab.customView?.let {
            val tabText = it.findViewById<TextView>(R.id.tabText)
            val tabIcon = it.findViewById<ImageView>(R.id.tabIcon)
            tabText.text = tab.text
            if (iconsId.isNotEmpty()) {
                // Icons repeat cyclically. With three icons, position 4 uses iconsId[1]. An empty
                // list leaves the icon unset.
                tabIcon.setImageResource(iconsId[position % iconsId.size])
            }
        }
    }

    override fun onTabScrolled(tabLayout: AnimationTabLayout, position: Int, offset: Float, offsetWidth: Int) {
        val tab = tabLayout.getTabAt(position)
        val customView = tab?.customView
        val count = tabLayout.tabCount
        // only the selected tab is highlighted and scaled; all others are reset
        if (position == tabLayout.selectedTabPosition) {
            for (i in 0 until count) {
                val tmp = tabLayout.getTabAt(i)?.customView
                // Views are compared by reference, so only the selected tab's own view is skipped
                // by the reset.
                if (tmp != customView) {
                    tmp?.findViewById<ImageView>(R.id.tabIcon)?.visibility = View.GONE
                    tmp?.findViewById<TextView>(R.id.tabText)?.isSelected = false
                    tmp?.scaleX = 1.0f
                    tmp?.scaleY = 1.0f
                    tmp?.animation?.reset()
                    tmp?.isSelected = false
                }
            }
            customView?.findViewById<ImageView>(R.id.tabIcon)?.visibility = View.VISIBLE
            customView?.findViewById<TextView>(R.id.tabText)?.isSelected = true
            // The scale shrinks linearly from 1.2 at offset 0 to 1.0 at offset 1. For example, an
            // offset of 0.5 gives (0.5 × 0.2) + 1 = 1.1.
            customView?.scaleX = (1.0f - offset) * 0.2f + 1.0f
            customView?.scaleY = (1.0f - offset) * 0.2f + 1.0f
            customView?.isSelected = true
        }

    }
}
