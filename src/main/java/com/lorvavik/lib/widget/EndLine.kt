/*
 * Draws a filled dot with a straight segment on each side, set off from it by a gap, all centred
 * in the view. Sizes are dp values converted with DensityUtil. The constructor reads the
 * orientation once from the line_direction attribute. setColor changes the one shared Paint and
 * redraws. onMeasure and onDraw use the same lengths, so the drawing fits the measured size.
 */
package com.lorvavik.lib.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.support.annotation.ColorInt
import android.util.AttributeSet
import android.view.View

import com.lorvavik.lib.DensityUtil
import com.lorvavik.pulltorefresh.library.R

class EndLine : View {

    // 默认圆点左右直线长
    private val defaultLineLength = DensityUtil.dip2px(context, 92f)

    private var radius = DensityUtil.dip2px(context, 3.5f).toFloat()

    private val mPaint = Paint()

    private val mStrokeWidth = DensityUtil.dip2px(context, 1f).toFloat()

    @ColorInt
    private var mColor = context.resources.getColor(R.color.lib_ptr_color_99FFFFFF)

    // 距离圆点间距
    private val margin = DensityUtil.dip2px(context, 11f).toFloat()

    // 1 竖直方向 -1 水平方向（默认）
    private var direction = -1
    /**
     * When direction is 1, onMeasure puts the long side on the width and onDraw runs the segments
     * left and right. Any other value puts them above and below the dot.
     */
    private val DIRECTION_VERTICAL = 1

    constructor(context: Context) : this(context, null) {}

    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0) {}

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr) {
        val array = context.obtainStyledAttributes(attributeSet, R.styleable.EndLine, 0, R.style.DefaultEndLine)
        direction = array.getInt(R.styleable.EndLine_line_direction, -1)
        // The TypedArray must be recycled once the attribute has been read.
        array.recycle()
        mPaint.isAntiAlias = true
        // FILL makes the circle solid, while strokeWidth sets the thickness of both segments.
        mPaint.style = Paint.Style.FILL
        mPaint.strokeWidth = mStrokeWidth
        mPaint.color = mColor
    }

    fun setColor(@ColorInt color: Int) {
        mColor = color
        mPaint.color = mColor
        // postInvalidate asks for a redraw and may be called off the UI thread.
        postInvalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Example: line 184, radius 7, margin 22, stroke 2 gives 2 * (184 + 7 + 22) + 2 = 428 along
        // the lines and 2 * 7 + 2 = 16 across them.
        val longSide = (2 * (defaultLineLength + radius + margin) + mStrokeWidth).toInt()
        val shortSide = (2 * radius + mStrokeWidth).toInt()
        if (direction == DIRECTION_VERTICAL) {
            setMeasuredDimension(getMySize(longSide, widthMeasureSpec), getMySize(shortSide, heightMeasureSpec))
        } else {
            setMeasuredDimension(getMySize(shortSide, widthMeasureSpec), getMySize(longSide, heightMeasureSpec))
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cx = measuredWidth / 2f
        val cy = measuredHeight / 2f
        canvas.drawCircle(cx, cy, radius, mPaint)
        if (direction == DIRECTION_VERTICAL) {
            canvas.drawLine(cx - radius - margin - defaultLineLength, cy, cx - radius - margin, cy, mPaint)
            canvas.drawLine(cx + radius + margin, cy, cx + radius + margin + defaultLineLength, cy, mPaint)
        } else {
            canvas.drawLine(cx, cy - radius - margin - defaultLineLength, cx, cy - radius - margin, mPaint)
            canvas.drawLine(cx, cy + radius + margin, cx, cy + radius + margin + defaultLineLength, mPaint)
        }
    }

    private fun getMySize(defaultSize: Int, measureSpec: Int): Int {
        var mySize = defaultSize
        val mode = View.MeasureSpec.getMode(measureSpec)
        val size = View.MeasureSpec.getSize(measureSpec)
        when (mode) {
            // Only an EXACTLY spec replaces the computed size; AT_MOST and UNSPECIFIED both return
            // the default unchanged.
            View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.AT_MOST -> mySize = defaultSize
            View.MeasureSpec.EXACTLY -> mySize = size
        }
        return mySize
    }
}
