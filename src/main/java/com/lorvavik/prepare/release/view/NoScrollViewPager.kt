/*
 * A ViewPager whose swipe paging can be switched off; the page can still be changed from code, for
 * example with setCurrentItem.
 */
package com.lorvavik.prepare.release.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

open class NoScrollViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {

    // 是否可以滑动，默认不可以滑动
    var isScroll = false

    /**
     * Returning false while disabled means the pager never steals touches from its children.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return if (isScroll) {
            super.onInterceptTouchEvent(ev)
        } else {
            false
        }
    }

    /**
     * Returning false while disabled leaves the gesture unconsumed, so a drag never moves the
     * pages.
     */
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return if (isScroll) {
            super.onTouchEvent(ev)
        } else {
            false
        }
    }

}
