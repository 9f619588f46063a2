/*
 * Draws a small filled circle with two equal lines, one on each side of it, centred in the view.
 * The init block reads the line direction from styled attributes and sets up one shared paint.
 * onMeasure sizes the view to fit that shape, and onDraw lays it out from the measured centre.
 * When line_direction is 1 the lines run along the x axis; any other value, including the default
 * -1, runs them along the y axis.
 */
package pulltorefresh.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import com.lorvavik.phone.libraries.R

import pulltorefresh.DensityUtil

class EndLine @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
    private val defaultLineLength = DensityUtil.dip2px(context, 92f)
    private var radius = DensityUtil.dip2px(context, 3.5f).toFloat()
    private val mPaint: Paint = Paint()
    private val mStrokeWidth: Float
    private var mColor: Int
    private val margin: Float

    /**
     * Updates both the field and the paint, so the next onDraw uses the new colour. postInvalidate
     * lets this be called off the UI thread.
     */
    fun setColor(mColor: Int) {
        this.mColor = mColor
        mPaint.color = mColor
        postInvalidate()
    }

    /**
     * The side along the lines is twice (line + radius + gap) plus stroke; from the dp inputs that is (92 + 3.5 + 11)
     * * 2 + 1 = 214 long and 3.5 * 2 + 1 = 8 across, before rounding.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val longSide = ((defaultLineLength + radius + margin) * 2 + mStrokeWidth).toInt()
        val shortSide = (2 * radius + mStrokeWidth).toInt()
        // With direction 1 the long side is the width, because onDraw then lays the lines along x.
        // Otherwise the view is tall and narrow.
        if (direction == DIRECTION_VERTICAL) {
            setMeasuredDimension(getMySize(longSide, widthMeasureSpec),
                    getMySize(shortSide, heightMeasureSpec))
        } else {
            setMeasuredDimension(getMySize(shortSide, widthMeasureSpec),
                    getMySize(longSide, heightMeasureSpec))
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val centerX = measuredWidth / 2f
        val centerY = measuredHeight / 2f
        canvas.drawCircle(centerX, centerY, radius, mPaint)

        if (direction == DIRECTION_VERTICAL) {
            // Each line starts radius + margin from the centre, leaving a gap around the circle,
            // and runs defaultLineLength further out.
            canvas.drawLine(centerX - radius - margin - defaultLineLength, centerY, centerX - radius - margin, centerY, mPaint)
            canvas.drawLine(centerX + radius + margin, centerY, centerX + radius + margin + defaultLineLength, centerY, mPaint)
        } else {
            canvas.drawLine(centerX, centerY - radius - margin - defaultLineLength, centerX, centerY - radius - margin, mPaint)
            canvas.drawLine(centerX, centerY + radius + margin, centerX, centerY + radius + margin + defaultLineLength, mPaint)
        }
    }

    /**
     * This initializer sits above the init block, so it runs first, and the value read in init
     * replaces it.
     */
    private var direction = -1
    private val DIRECTION_VERTICAL = 1

    init {
        // If line_direction is absent from both the attributes and DefaultEndLine, direction stays
        // -1.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.EndLine, 0, R.style.DefaultEndLine)
        direction = typedArray.getInt(R.styleable.EndLine_line_direction, -1)
        typedArray.recycle()

        mStrokeWidth = DensityUtil.dip2px(context, 1f).toFloat()
        mColor = context.resources.getColor(R.color.lib_ptr_color_99FFFFFF)
        margin = DensityUtil.dip2px(context, 11f).toFloat()


        mPaint.isAntiAlias = true
        // FILL makes the circle solid, while drawLine takes its thickness from strokeWidth.
        mPaint.style = Paint.Style.FILL
        mPaint.strokeWidth = mStrokeWidth
        mPaint.color = mColor
    }

    /**
     * Only EXACTLY forces the spec size. AT_MOST and UNSPECIFIED both return the content size
     * unchanged, so an AT_MOST limit of 100 with a content size of 214 still yields 214.
     */
    private fun getMySize(size: Int, measureSpec: Int): Int {
        val mode = MeasureSpec.getMode(measureSpec)
        val specSize = MeasureSpec.getSize(measureSpec)
        return when (mode) {
            MeasureSpec.EXACTLY -> {
                specSize
            }
            MeasureSpec.AT_MOST -> {
                size
            }
            MeasureSpec.UNSPECIFIED -> {
                size
            }
            else -> {
                specSize
            }
        }
    }
}
