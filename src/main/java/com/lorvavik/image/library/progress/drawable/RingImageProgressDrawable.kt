/*
 * Draws a ring of fixed size centred in its bounds: a light grey full circle, with a white arc on
 * top that grows clockwise from the top as progress rises.
 */
package com.lorvavik.image.library.progress.drawable

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF

/**
 * Desc 圆环进度（加载完成后不显示）
 */
class RingImageProgressDrawable(context: Context) : ImageProgressDrawable() {

    private val density = context.resources.displayMetrics.density
    /**
     * 40dp in pixels, truncated; at density 2 this is 80 px, and it is also the intrinsic size.
     */
    private val size = (40 * density).toInt()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 3 * density
    }
    private val oval = RectF()

    override fun draw(canvas: Canvas) {
        // At level 0 and 10000 nothing is drawn, so the ring is hidden before any progress arrives
        // and once loading ends.
        if (level == 0 || level == 10000) return
        val half = paint.strokeWidth / 2
        // Insetting by half the stroke keeps the stroke inside the square. At density 2 the stroke
        // is 6 px, so the oval sits 3 px inside each side of the 80 px square.
        oval.set(bounds.exactCenterX() - size / 2f + half, bounds.exactCenterY() - size / 2f + half,
            bounds.exactCenterX() + size / 2f - half, bounds.exactCenterY() + size / 2f - half)
        paint.color = Color.LTGRAY
        canvas.drawArc(oval, 0f, 360f, false, paint)
        paint.color = Color.WHITE
        // -90 degrees is twelve o'clock; progress 0.5 sweeps 180 degrees, to six o'clock.
        canvas.drawArc(oval, -90f, 360f * progress, false, paint)
    }

    override fun getIntrinsicWidth(): Int = size

    override fun getIntrinsicHeight(): Int = size
}
