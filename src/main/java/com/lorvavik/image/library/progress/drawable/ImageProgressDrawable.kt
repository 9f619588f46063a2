/*
 * Base for loading progress drawables driven by their level: every level change repaints, and a
 * subclass draws from progress.
 */
package com.lorvavik.image.library.progress.drawable

import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

/**
 * Desc 加载进度 drawable：加载器通过 level（0..10000）传入进度
 */
abstract class ImageProgressDrawable : Drawable() {

    /** 当前进度 0..1 */
    protected val progress: Float
        get() = level / 10000f

    /**
     * invalidateSelf asks the host to redraw, so draw sees the new value, e.g. level 2500 reads as
     * progress 0.25; returning true reports that the look changed.
     */
    override fun onLevelChange(level: Int): Boolean {
        invalidateSelf()
        return true
    }

    override fun setAlpha(alpha: Int) {}

    override fun setColorFilter(colorFilter: ColorFilter?) {}

    @Suppress("OVERRIDE_DEPRECATION")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
