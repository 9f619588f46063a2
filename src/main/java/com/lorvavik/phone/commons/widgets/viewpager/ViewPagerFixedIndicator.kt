/*
 * Draws one rounded block under a row of equal-width columns and slides it as a ViewPager scrolls.
 * setup registers a listener that stores the current page and scroll fraction and redraws. onDraw
 * then centres a block of blockWidth within that column, moving part-way toward the next column.
 * Nothing is drawn until setup has set a non-zero column count.
 */
package com.lorvavik.phone.commons.widgets.viewpager

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager

class ViewPagerFixedIndicator : View {
  private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
  private val rect = RectF()

  private var position = 0
  private var offset = 0F
  private var columnCount = 0

  private var blockWidth =0

  private var color = 0

  constructor(context: Context) : super(context)
  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

  fun setup(
    viewPager: ViewPager,
    columnCount: Int,
    color: Int,
    blockWidth: Int
  ) {
    viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
      override fun onPageScrollStateChanged(state: Int) {
      }

      override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
      ) {
        // A page index of columnCount or higher has no column to draw under, so scrolling there
        // throws.
        if (position > columnCount - 1) {
          throw IllegalStateException("column count error")
        }
        this@ViewPagerFixedIndicator.position = position
        this@ViewPagerFixedIndicator.offset = positionOffset
        invalidate()
      }

      override fun onPageSelected(position: Int) {}
    })
    this.columnCount = columnCount
    this.blockWidth = blockWidth
    this.color = color
    invalidate()
  }

  /**
   * For example, width 300 and 3 columns give columnWidth 100; position 1 with offset 0.5 gives
   * 100 + 50 + 50 = 200, halfway between column centres 150 and 250. Integer division drops any
   * remainder of width.
   */
  private fun computeBlockCenterX(): Int {
    val columnWidth = width / columnCount
    return (position * columnWidth + columnWidth / 2 + offset * columnWidth).toInt()
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    if (columnCount == 0) return
    paint.color = color
    paint.strokeCap = Paint.Cap.ROUND
    val centerX = computeBlockCenterX()
    rect.left = centerX - (this.blockWidth) / 2f
    rect.top = 0F
    rect.right = rect.left + this.blockWidth
    rect.bottom = height.toFloat()
    // A corner radius of half the height gives the block fully rounded ends.
    canvas.drawRoundRect(rect, height / 2f, height / 2f, paint)
  }
}
