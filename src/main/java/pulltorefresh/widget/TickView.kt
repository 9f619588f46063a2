/*
 * Draws a square, white-by-default success mark: a stroked circle with a gap and a check-mark
 * stroke that runs out through that gap. onMeasure decides the size and builds the circle bounds
 * and tick path, onDraw only replays them, and setColor recolors both paints before asking for a
 * redraw.
 */
package pulltorefresh.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import pulltorefresh.DensityUtil
import kotlin.math.min

class TickView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
    private val defaultWidth = DensityUtil.dip2px(context, 20f)
    private val defaultHeight = DensityUtil.dip2px(context, 20f)
    private val mStrokeWidth = DensityUtil.dip2px(context, 2f).toFloat()
    private val rectF = RectF()
    private val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val trickPath = Path()
    private val tickPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var radius = 0f

    // Only an exact spec is taken as is; otherwise the default size is used.
    private fun getMySize(defaultSize: Int, measureSpec: Int): Int {
        var mySize = defaultSize
        val mode = MeasureSpec.getMode(measureSpec)
        val size = MeasureSpec.getSize(measureSpec)
        when (mode) {
            MeasureSpec.UNSPECIFIED, MeasureSpec.AT_MOST -> mySize = defaultSize
            MeasureSpec.EXACTLY -> mySize = size
        }
        return mySize
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The stroke width is added to each default so the stroke fits inside, and the smaller
        // side wins so the view stays square.
        val size = min(getMySize(defaultWidth + mStrokeWidth.toInt(), widthMeasureSpec),
                getMySize(defaultHeight + mStrokeWidth.toInt(), heightMeasureSpec))
        setMeasuredDimension(size, size)
        val cx = measuredWidth / 2.0f
        val cy = measuredHeight / 2.0f
        // With a measured size of 44px and a 4px stroke, cx is 22, radius is 18 and the circle
        // bounds span 4 to 40.
        radius = cx - mStrokeWidth
        rectF[cx - radius, cy - radius, cx + radius] = cy + radius
        val width = 2 * cx
        val height = 2 * cy
        trickPath.reset()
        trickPath.moveTo(width / 3, height / 3)
        trickPath.lineTo(cx, height * 2 / 3)
        // The tick goes from (w/3, h/3) down to (cx, 2h/3), then up to the top-right corner,
        // outside the circle.
        trickPath.lineTo(width, 0f)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The arc sweeps clockwise from -20° to 300°, leaving a 40° gap at the upper right where
        // the tick exits.
        canvas.drawArc(rectF, -20f, 320f, false, circlePaint)
        canvas.drawPath(trickPath, tickPaint)
    }

    init {
        circlePaint.color = Color.WHITE
        circlePaint.style = Paint.Style.STROKE
        circlePaint.strokeWidth = mStrokeWidth
        tickPaint.color = Color.WHITE
        tickPaint.strokeWidth = mStrokeWidth
        tickPaint.style = Paint.Style.STROKE
        tickPaint.strokeCap = Paint.Cap.ROUND
        // onMeasure replaces this radius before any drawing.
        radius = defaultWidth / 2.0f
    }

    fun setColor(color: Int) {
        circlePaint.color = color
        tickPaint.color = color
        // postInvalidate allows calls from threads other than the UI thread.
        postInvalidate()
    }
}
