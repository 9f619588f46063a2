/*
 * Sets a progress drawable as the progress bar image on a Fresco hierarchy builder, so it applies
 * to hierarchies built from that builder afterwards.
 */
package com.lorvavik.image.library.impl.fresco.progress

import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.lorvavik.image.library.progress.drawable.ImageProgressDrawable

/**
 * Desc 进度显示：Fresco 通过 drawable 的 level（0..10000）传递进度
 */
class FrescoImageLoadProgress {
    fun setProgressDrawable(builder: GenericDraweeHierarchyBuilder, drawable: ImageProgressDrawable) {
        builder.setProgressBarImage(drawable)
    }
}
