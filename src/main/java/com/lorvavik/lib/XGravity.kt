package com.lorvavik.lib

import kotlin.annotation.AnnotationRetention

/**
 * 横向
 */
@Retention(AnnotationRetention.SOURCE)
annotation class XGravity {
    /**
     * Plain Long tags matched by equality in calculateX, and the annotation is kept only in
     * source.
     */
    companion object {
        const val CENTER = 0L        //水平居中
        const val LEFT = 1L        //在左边  (offx - contentWidth)
        const val RIGHT = 2L        //在右边  (anchorx + offx)
        const val ALIGN_LEFT = 3L        //与锚点左对齐  (anchorx + offx)
        const val ALIGN_RIGHT = 4L        //与右对齐 (anchorx - contentWidth + offx)
    }
}
