/*
 * Draws a notification badge pinned to the top-right corner of its bounds, either as a styled
 * drawable or as a filled oval, with optional centered text on top. Construction reads the theme's
 * badge style first and then lets an explicit style resource override it. Both go through
 * applyAttr, which reassigns every field. setText and setAlpha change state and call
 * invalidateSelf so the host redraws.
 */
package com.lorvavik.badge.view

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable

import com.lorvavik.badge.R

class BadgeDrawable(
        context: Context,
        private var text: String? = null,
        style: Int = 0) : Drawable() {


    /**
     * Centered alignment makes the x passed to drawText the middle of the string, so draw can pass
     * the badge's centerX directly.
     */
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.textAlign = Paint.Align.CENTER
    }


    private val badgePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * When false, draw skips the text even if text is non-null.
     */
    private var isShowText: Boolean = true;
    private var badgeWidth: Int = 0
    private var badgeHeight: Int = 0
    /**
     * When a drawable is set it replaces the oval drawn with badgePaint.
     */
    private var badgeDrawable: Drawable? = null
    private var badgeXOffset = 0
    private var badgeYOffset = 0

    init {
        val theme = context.theme;
        val ta = theme.obtainStyledAttributes(null,
                R.styleable.BadgeStyle, R.attr.badgeStyle, R.style.DefaultBadgeStyle)
        applyAttr(ta)
        ta.recycle()
        applyCustomStyle(context, style)
    }


    /**
     * Values of 0 or less are ignored. Any attribute missing from the given style is reset to
     * applyAttr's default rather than kept, because every field is assigned unconditionally.
     */
    fun applyCustomStyle(context: Context, styleRes: Int) {
        if (styleRes > 0) {
            val theme = context.theme;
            val ta = theme.obtainStyledAttributes(styleRes,
                    R.styleable.BadgeStyle)
            applyAttr(ta)
            ta.recycle()
        }
    }

    private fun applyAttr(typedArray: TypedArray) {
        badgeWidth = typedArray.getDimensionPixelOffset(R.styleable.BadgeStyle_badgeWidth, 0)
        badgeHeight = typedArray.getDimensionPixelOffset(R.styleable.BadgeStyle_badgeHeight, 0)
        badgeXOffset = typedArray.getDimensionPixelOffset(R.styleable.BadgeStyle_badgeXOffset, 0)
        badgeYOffset = typedArray.getDimensionPixelOffset(R.styleable.BadgeStyle_badgeYOffset, 0)
        textPaint.textSize = typedArray.getDimension(R.styleable.BadgeStyle_badgeTextSize, 0F)
        badgePaint.color = typedArray.getColor(R.styleable.BadgeStyle_badgeBackground, Color.RED);
        badgeDrawable = typedArray.getDrawable(R.styleable.BadgeStyle_badgeDrawable);
        textPaint.color = typedArray.getColor(R.styleable.BadgeStyle_badgeTextColor, Color.WHITE);
        isShowText = typedArray.getBoolean(R.styleable.BadgeStyle_showText, true);
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {

    }

    override fun draw(canvas: Canvas) {
        // Right edge plus width and offsets. For example, bounds right 100, top 0, width 20,
        // height 20, x offset 5 and y offset -5 give the rect (85, -5, 105, 15), so offsets can
        // push the badge outside the bounds.
        val badgeRect = Rect(
                bounds.right - badgeWidth + badgeXOffset, bounds.top + badgeYOffset,
                bounds.right + badgeXOffset, bounds.top + badgeHeight + badgeYOffset)
        badgeDrawable?.let {
            it.bounds = badgeRect
            it.draw(canvas)
        } ?: let {
            canvas.drawOval(RectF(badgeRect), badgePaint)
        }
        if (isShowText) {
            text?.let {
                // Ascent is negative, so subtracting half of descent plus ascent lowers the
                // baseline to center the glyphs. With ascent -20 and descent 5 the baseline sits
                // 7.5 pixels below centerY.
                canvas.drawText(it, 0, it.length,
                        badgeRect.centerX().toFloat(),
                        badgeRect.centerY() - (textPaint.descent() + textPaint.ascent()) / 2,
                        textPaint)
            }
        }
    }

    fun setText(text: String) {
        this.text = text
        invalidateSelf();
    }

    override fun setAlpha(alpha: Int) {
        badgePaint.alpha = alpha
        textPaint.alpha = alpha
        badgeDrawable?.let {
            it.alpha = alpha
        }
        invalidateSelf()
    }

    /**
     * Only badgePaint's alpha is checked, so 0 reports TRANSPARENT, 255 OPAQUE and anything else
     * TRANSLUCENT.
     */
    override fun getOpacity(): Int {
        val result: Int
        when (badgePaint.alpha) {
            0 -> result = android.graphics.PixelFormat.TRANSPARENT
            255 -> result = android.graphics.PixelFormat.OPAQUE
            else -> result = android.graphics.PixelFormat.TRANSLUCENT
        }
        return result
    }

}
