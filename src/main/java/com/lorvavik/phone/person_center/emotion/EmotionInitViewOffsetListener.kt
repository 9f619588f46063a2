/*
 * Switches the app bar background as it scrolls: white once the tab row reaches the top, and
 * transparent again on the first offset after leaving it, with the shared flag recording which
 * state was last set.
 */
package com.lorvavik.phone.person_center.emotion

import android.graphics.Color
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import kotlin.jvm.internal.Ref

class EmotionInitViewOffsetListener(private val tabMain: TabLayout, private val appBarLayout:AppBarLayout, private val top:Ref.BooleanRef):
        AppBarLayout.OnOffsetChangedListener {

    override fun onOffsetChanged(layout: AppBarLayout?, verticalOffset: Int) {
        // The offset goes negative as the bar collapses, so with tabMain.top at 200 an offset of
        // -200 sums to 0.
        if (verticalOffset + tabMain.top == 0) {
            appBarLayout.setBackgroundColor(Color.WHITE)
            top.element = true
        } else {
            if (top.element) {
                top.element = false
                appBarLayout.setBackgroundColor(Color.TRANSPARENT)
            }
        }
    }
}
