/*
 * Draws a rounded bar that slides under a row of tabs in step with a ViewPager's scrolling. setup
 * checks the pager, stores the page count, color, bar width and per-tab widths, and registers a
 * page listener. Each onPageScrolled call stores the page index and fraction and asks for a
 * redraw. onDraw centers a bar of the stored width on a point derived from the tab widths,
 * measured as if the tabs sat side by side from the view's left edge, and spans the view's full
 * height.
 */
package com.lorvavik.basic.library.widget.pager

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.IntRange
import androidx.viewpager.widget.ViewPager
import kotlin.properties.Delegates

class TabIndicator1(context: Context) : View(context) {

    private val listener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {
        }

        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
            this@TabIndicator1.position = position
            this@TabIndicator1.offset = positionOffset
            // Redraws only once the view has a parent.
            if (parent != null) {
                invalidate()
            }
        }

        override fun onPageSelected(position: Int) {
        }

    }

    /**
     * Reading this before setup throws, but onDraw returns early until setup has set iCount.
     */
    private var tabWidthList: List<Int> by Delegates.notNull()
    private var position = 0
    private var offset = 0f

    private fun checkViewPager(vp: ViewPager) {
        if (vp.adapter == null) {
            throw IllegalStateException("ViewPager`s adapter is null")
        }
        if (vp.adapter!!.count == 0) {
            throw IllegalStateException("ViewPager`s page count == 0")
        }
        // position starts at 0 and only changes on scroll callbacks, so the pager must start on
        // page 0 for the bar to match it.
        if (vp.currentItem != 0) {
            throw IllegalStateException("ViewPager`s currentItem must be 0")
        }
    }

    private var iCount = 0
    private var iColor = 0
    private var iWidth = 0
    fun setup(vp: ViewPager, @ColorInt color: Int, @IntRange(from = 1) width: Int, tabWidthList: List<Int>) {
        checkViewPager(vp)
        if (tabWidthList.isEmpty()) {
            throw IllegalStateException("tabWidthList is empty")
        }
        iCount = vp.adapter!!.count
        iColor = color
        iWidth = width
        this.tabWidthList = tabWidthList
        vp.removeOnPageChangeListener(listener)
        vp.addOnPageChangeListener(listener)
        if (parent != null) {
            invalidate()
        }
    }

    private var strokeCap = Paint.Cap.ROUND
    fun setStrokeCap(strokeCap: Paint.Cap) {
        this.strokeCap = strokeCap
        if (parent != null) {
            invalidate()
        }
    }

    //当前位置前面页面的总宽度
    private fun getFrontWidth(): Int {
        var width = 0
        // Sums the widths of the tabs before position; i equal to position is skipped.
        for (i in 0..position) {
            if (i < position) {
                width += tabWidthList[i]
            }
        }
        return width
    }

    /**
     * Moves from the current tab's center toward the next one by offset times half their combined
     * width. Widths 100, 200, position 0 and offset 0.5 give 0 + 50 + 150 * 0.5 = 125.
     */
    private fun computeBlockCenterX(): Int {
        if (offset == 0f) {

            return getFrontWidth() + tabWidthList[position] / 2
        } else {
            return try {
                (getFrontWidth() + tabWidthList[position] / 2 + (tabWidthList[position] + tabWidthList[position + 1]) / 2 * offset).toInt()
            } catch (e: Exception) {
                // Reached when position + 1 is past the last tab; the bar stays centered on the
                // current tab.
                getFrontWidth() + tabWidthList[position] / 2
            }

        }
    }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Nothing is drawn until setup has provided a nonzero count, width and color.
        if (iCount == 0 || iWidth == 0 || iColor == 0) {
            return
        }
        paint.color = iColor
        paint.strokeCap = strokeCap
        val pathCenterX = computeBlockCenterX()
        rect.left = pathCenterX - iWidth / 2f
        rect.top = 0f
        rect.right = rect.left + iWidth
        rect.bottom = height.toFloat()
        // A corner radius of half the height rounds the bar's ends fully.
        val r = height / 2f
        canvas.drawRoundRect(rect, r, r, paint)
    }

    private val rect = RectF()
}
