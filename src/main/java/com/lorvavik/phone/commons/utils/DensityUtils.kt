package com.lorvavik.phone.commons.utils

import android.content.Context

object DensityUtils {
    /** dp to whole pixels, rounded to the nearest. */
    @JvmStatic
    fun dp2px(context: Context, dp: Float): Int =
        (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
