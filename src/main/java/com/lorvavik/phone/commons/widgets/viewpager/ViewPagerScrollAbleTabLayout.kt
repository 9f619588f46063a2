/*
 * Tab strip whose setUp replaces any current children with the scrollable-tab layout. TabInfo
 * groups titles, indicator size and colour, tab width and a selection callback.
 */
package com.lorvavik.phone.commons.widgets.viewpager

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.lorvavik.phone.commons.R

class ViewPagerScrollAbleTabLayout : FrameLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    fun setUp(vp: ViewPager, info: TabInfo) {
        removeAllViews()
        LayoutInflater.from(context).inflate(R.layout.layout_viewpager_scrollable_tab, this, true)
    }

    /**
     * Reading titles or onTabSelectedChanged before assignment throws
     * UninitializedPropertyAccessException.
     */
    class TabInfo {
        lateinit var titles: Array<String>
        var indicatorWidth = 0
        var indicatorHeight = 0
        var indicatorColor = 0
        var tabWidth = 0
        lateinit var onTabSelectedChanged: (TextView, Boolean) -> Unit
    }
}
