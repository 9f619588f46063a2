/*
 * Draws a fixed-size circular status icon whose look depends on two states. While the
 * ValueAnimator runs, a 270-degree arc turns; once it stops, the view draws the full ring, plus a
 * tick if stopAnim was given true. startOkAnim, stopAnim and restoreState switch between these
 * states, and each ends in a redraw, either directly or through the animator's update listener.
 */
package com.lorvavik.phone.commons.widgets.refresh

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

/**
 * The pull-to-refresh icon: a ring with a turning arc while refreshing, a tick when the refresh
 * ended well, the plain ring otherwise.
 */
class OkIcon(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    /**
     * This is 22 dp in pixels, e.g. 66 px at density 3. onMeasure reports it for both sides
     * whatever the parent offers.
     */
    private val size = (22 * resources.displayMetrics.density).toInt()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2 * resources.displayMetrics.density
        strokeCap = Paint.Cap.ROUND
        color = Color.parseColor("#309BFF")
    }
    private val oval = RectF()
    private val tick = Path()
    private var sweepStart = 0f
    private var showTick = false
    /**
     * Each update moves the arc's start angle linearly from 0 to 360 degrees every 800 ms, without
     * end, so only cancel stops it.
     */
    private val animator = ValueAnimator.ofFloat(0f, 360f).apply {
        duration = 800
        repeatCount = ValueAnimator.INFINITE
        interpolator = LinearInterpolator()
        addUpdateListener {
            sweepStart = it.animatedValue as Float
            invalidate()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(size, size)
    }

    fun startOkAnim() {
        showTick = false
        // The guard keeps a second call from restarting the turn at 0 degrees.
        if (!animator.isRunning) animator.start()
    }

    fun stopAnim(showTick: Boolean) {
        animator.cancel()
        this.showTick = showTick
        invalidate()
    }

    fun restoreState() {
        animator.cancel()
        showTick = false
        sweepStart = 0f
        invalidate()
    }

    override fun onDetachedFromWindow() {
        // Cancelling before detaching stops the endless animator from calling invalidate on a view
        // that is no longer attached.
        animator.cancel()
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        val inset = paint.strokeWidth
        // The stroke is centred on the oval outline, so insetting by the full stroke width keeps
        // the 2 dp line inside the view's bounds.
        oval.set(inset, inset, width - inset, height - inset)
        if (animator.isRunning) {
            canvas.drawArc(oval, sweepStart, 270f, false, paint)
            return
        }
        canvas.drawOval(oval, paint)
        if (showTick) {
            tick.reset()
            // The tick's corners are fractions of the view size; at 66 px they fall at (18.5,
            // 34.3), (29.0, 44.9) and (47.5, 23.8).
            tick.moveTo(width * 0.28f, height * 0.52f)
            tick.lineTo(width * 0.44f, height * 0.68f)
            tick.lineTo(width * 0.72f, height * 0.36f)
            canvas.drawPath(tick, paint)
        }
    }
}
