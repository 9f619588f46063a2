/*
 * Converts dp to pixels with the display density, and reads the screen width in pixels from the
 * same display metrics.
 */
package pulltorefresh

import android.content.Context

object DensityUtil {

    /**
     * dp 转 px，四舍五入
     */
    @JvmStatic
    fun dip2px(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to nearest, so 15dp at density 1.5 gives 22.5 + 0.5
        // = 23.
        return (dpValue * scale + 0.5f).toInt()
    }

    /** 屏幕宽度，px */
    @JvmStatic
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels
}
