/*
 * Wraps a caller's view in a FrameLayout whose background is a drawn rounded rectangle with a
 * shadow, and hands that frame to the base popup as its content. The frame is padded by the shadow
 * padding on every side, so the content sits clear of the shadow. show and dismiss pass straight
 * through to the base popup, and the drawable converts every dp size to pixels with the density
 * captured at construction.
 */
package com.lorvavik.lib

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.FrameLayout
import com.lorvavik.lib.bubble.BubbleConfig

/**
 * Shows a view in a rounded, shadowed bubble next to an anchor. Sizes in [BubbleConfig] are dp.
 */
class BubblePopupWindow(context: Context, view: View, config: BubbleConfig) : OkBasePopup() {

    init {
        val density = context.resources.displayMetrics.density
        // dp to px, truncated; e.g. 8dp at density 3 gives 24 px of padding on each side.
        val padding = (config.shadowPadding * density).toInt()
        val bubble = FrameLayout(context)
        // The shadow layer needs software drawing.
        bubble.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        bubble.background = BubbleDrawable(config, density)
        bubble.setPadding(padding, padding, padding, padding)
        bubble.addView(view)
        setContentView(bubble)
    }

    /**
     * @param xGravity an [XGravity] value
     * @param yGravity a [YGravity] value
     */
    fun show(anchor: View, @XGravity xGravity: Long, @YGravity yGravity: Long, x: Int, y: Int) {
        showAtAnchorView(anchor, xGravity, yGravity, x, y)
    }

    fun dismiss() {
        // The ?. skips the call when popupWindow is null.
        popupWindow?.dismiss()
    }

    private class BubbleDrawable(private val config: BubbleConfig, private val density: Float) : Drawable() {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = config.bgColor
            // The shadow radius is converted to px, and the zero offsets spread the shadow evenly
            // on all sides of the shape drawn with this paint.
            setShadowLayer(config.shadowSize * density, 0f, 0f, config.shadowColor)
        }
        private val rect = RectF()

        override fun draw(canvas: Canvas) {
            // The rectangle is inset by half the shadow padding, leaving the rest of the padding
            // as room for the shadow. With 8dp padding at density 2, the padding is 16 px and the
            // inset is 8 px.
            val inset = config.shadowPadding * density / 2
            rect.set(bounds)
            rect.inset(inset, inset)
            canvas.drawRoundRect(rect, config.radius * density, config.radius * density, paint)
        }

        /**
         * Alpha and the colour filter go to the paint, so fading or tinting the frame's background
         * changes the bubble and its shadow.
         */
        override fun setAlpha(alpha: Int) {
            paint.alpha = alpha
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            paint.colorFilter = colorFilter
        }

        @Suppress("OVERRIDE_DEPRECATION")
        override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
    }
}
