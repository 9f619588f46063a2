package com.lorvavik.lib

import kotlin.annotation.AnnotationRetention

/**
 * 纵向
 */
@Retention(AnnotationRetention.SOURCE)
annotation class YGravity {
    /**
     * Values are not in screen order, since only equality in calculateY matters, and offsets start
     * from the anchor's bottom edge.
     */
    companion object {
        const val CENTER = 0L      //锚点的中间位置
        const val BELOW = 2L      //在下边    (anchory + offy)
        const val ABOVE = 1L      //在上面    (offy - contentHeight - anchorHeight)
        const val ALIGN_TOP = 3L      //顶部对齐   (offy - anchorHeight)
        const val ALIGN_BOTTOM = 4L     //底部对齐    (offy - contentHeight)
    }
}
