/*
 * Draws a round toggle indicator: a one-dp ring, grey when off and blue when on, with a solid dot
 * added when on. Callers switch it through selected, which stores the flag and requests a redraw.
 */
package com.lorvavik.prepare.teaching.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import com.lorvavik.phone.commons.widgets.Ext
import kotlin.math.min

class CancelPublishToggleIcon @JvmOverloads constructor(
    context: Context , attrs: AttributeSet
) : View(context, attrs) {

    private val colorUnSelected = Color.parseColor("#BDBDBD")

    private val colorSelected = Color.parseColor("#309BFF")

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private var selectedState = false

    fun selected(state: Boolean) {
        selectedState = state
        invalidate()
    }

    // Outer ring always; a filled inner dot only when selected.
    override fun onDraw(canvas: Canvas) {

        val color = if (selectedState) colorSelected else colorUnSelected

        paint.color = color
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = Ext.dp2px(1).toFloat()

        canvas.translate(width / 2f, height / 2f)

        // The radius is half the shorter side minus the stroke width, so the ring stays inside the
        // bounds. For example, a 40x30 px view with a 2 px stroke gives a radius of 13 and an
        // inner dot of 7.5.
        canvas.drawCircle(0f, 0f, (min(width, height)) / 2f - paint.strokeWidth, paint)

        if (selectedState) {
            paint.style = Paint.Style.FILL
            canvas.drawCircle(0f, 0f, (min(width, height)) / 4f, paint)
        }
    }

}
