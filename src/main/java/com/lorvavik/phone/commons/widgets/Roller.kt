/*
 * Draws up to five text rows centred on the selected item and turns vertical drags into index
 * changes; set gives it items, look and starting index, and the selection is read back from
 * currentSelectedIndex.
 */
package com.lorvavik.phone.commons.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * A wheel of text items (subject menu): the middle row is the selected one, drawn in the max
 * colour and size; dragging up or down rolls one item per row height.
 */
class Roller(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    /** Look of the wheel; sizes in sp, givenViewHeight in px (five rows are shown). */
    class ItemInfo {
        /**
         * 0 or less means the view measures to Ext.dp2px(220) and row height comes from the actual
         * height.
         */
        var givenViewHeight: Int = 0
        var maxTextColor: Int = Color.BLACK
        var minTextColor: Int = Color.GRAY
        var maxTextSize: Float = 16f
        var minTextSize: Float = 13f
    }

    private var items: List<String> = emptyList()
    private var info = ItemInfo()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }
    private var downY = 0f
    /**
     * Selection when the finger went down; each move is measured from it, not added to the
     * previous move.
     */
    private var downIndex = 0

    /** -1 while the wheel holds no items. */
    var currentSelectedIndex: Int = -1
        private set

    fun set(data: List<String>, itemInfo: ItemInfo, index: Int) {
        items = data
        info = itemInfo
        // The index is clamped into range, e.g. with 5 items an index of 9 selects 4 and -3
        // selects 0.
        currentSelectedIndex = if (data.isEmpty()) -1 else index.coerceIn(0, data.size - 1)
        requestLayout()
        invalidate()
    }

    /**
     * One fifth of the height, e.g. 250 px gives 50 px rows.
     */
    private fun rowHeight(): Float = (if (info.givenViewHeight > 0) info.givenViewHeight else height) / 5f

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val h = if (info.givenViewHeight > 0) info.givenViewHeight else Ext.dp2px(220)
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), resolveSize(h, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val row = rowHeight()
        val sp = resources.displayMetrics.scaledDensity
        for (offset in -2..2) {
            val i = currentSelectedIndex + offset
            if (i < 0 || i >= items.size) continue
            paint.color = if (offset == 0) info.maxTextColor else info.minTextColor
            paint.textSize = (if (offset == 0) info.maxTextSize else info.minTextSize) * sp
            // Subtracting half of ascent plus descent puts the text's vertical centre, not its
            // baseline, on the row centre.
            val y = height / 2f + offset * row - (paint.ascent() + paint.descent()) / 2
            canvas.drawText(items[i], width / 2f, y, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // With no items touches are declined, so the parent receives them.
        if (items.isEmpty()) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = event.y
                downIndex = currentSelectedIndex
            }
            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> {
                // Dragging up raises the index; toInt truncates toward zero, so with 50 px rows an
                // upward drag of 120 px moves two items and one of 30 px moves none.
                val steps = ((downY - event.y) / rowHeight()).toInt()
                currentSelectedIndex = (downIndex + steps).coerceIn(0, items.size - 1)
                invalidate()
            }
        }
        return true
    }
}
