/*
 * Draws a tick mark inside a nearly closed ring in a square view. onMeasure sizes the view and
 * builds the ring bounds and tick path from that size. onDraw only paints these cached shapes, so
 * measuring must happen before drawing. setColor recolours both paints and requests a redraw.
 */
package com.lorvavik.lib.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.support.annotation.ColorInt
import android.util.AttributeSet
import android.view.View
import com.lorvavik.lib.DensityUtil

/**
 * @describe 圆环内的对勾
 *
 */
class TickView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    /**
     * 默认大小
     */
    private val defaultWidth: Int = DensityUtil.dip2px(context, 20f)
    private val defaultHeight: Int = DensityUtil.dip2px(context, 20f)

    /**
     * Shared by both paints and added to the default size so the ring's stroke is not clipped at
     * the view edges.
     */
    private val mStrokeWidth = DensityUtil.dip2px(context, 2f).toFloat()
    private val rectF = RectF()
    private val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val trickPath = Path()
    private val tickPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var radius = defaultWidth / 2f

    init {
        circlePaint.apply {
            color = Color.WHITE
            style = Paint.Style.STROKE
            strokeWidth = mStrokeWidth
        }
        tickPaint.apply {
            color = Color.WHITE
            strokeWidth = mStrokeWidth
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
        }
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        //为了不让圆环切的太细，要加上空间进行测量
        val width = getMySize(defaultWidth + mStrokeWidth.toInt(), widthMeasureSpec)
        val height = getMySize(defaultHeight + mStrokeWidth.toInt(), heightMeasureSpec)
        // The smaller side is used for both dimensions, which keeps the ring circular.
        val realSize = Math.min(width, height)
        setMeasuredDimension(realSize, realSize)
        val x = measuredWidth / 2f
        val y = measuredHeight / 2f
        // At 44px, x is 22 and radius is 18, so the 4px stroke stays inside the view.
        radius = x - mStrokeWidth
        rectF.set(x - radius, y - radius, x + radius, y + radius)

        //计算画对勾的路径
        val doubleX = x * 2
        trickPath.reset()
        // At 44px the tick runs from (14.7, 14.7) down to (22, 29.3) and then up to the top-right
        // corner (44, 0).
        trickPath.moveTo(doubleX / 3, 2 * y / 3)
        trickPath.lineTo(x, y * 4 / 3)
        trickPath.lineTo(doubleX, 0f)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The arc sweeps clockwise from -20° to 300°, leaving a 40° gap at the upper right where
        // the tick exits.
        canvas.drawArc(rectF, -20f, 320f, false, circlePaint)
        canvas.drawPath(trickPath, tickPaint)
    }

    fun setColor(@ColorInt color: Int) {
        circlePaint.color = color
        tickPaint.color = color
        postInvalidate()
    }


    /**
     * EXACTLY takes the parent's size; UNSPECIFIED and AT_MOST return the default.
     */
    private fun getMySize(defaultSize: Int, measureSpec: Int): Int {
        var mySize = defaultSize

        val mode = MeasureSpec.getMode(measureSpec)
        val size = MeasureSpec.getSize(measureSpec)

        when (mode) {
            MeasureSpec.UNSPECIFIED -> {
                mySize = defaultSize
            }
            MeasureSpec.AT_MOST -> {
                mySize = defaultSize
            }
            MeasureSpec.EXACTLY -> {
                mySize = size
            }
        }
        return mySize
    }
}
