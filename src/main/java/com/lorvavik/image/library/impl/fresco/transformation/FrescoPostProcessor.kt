/*
 * Runs a BitmapTransformation inside Fresco's pipeline. Fresco hands each decoded bitmap to
 * process, the transformation runs at that bitmap's own size, and its result is copied into a
 * bitmap made by Fresco's factory, which is returned as a closeable reference.
 */
package com.lorvavik.image.library.impl.fresco.transformation

import android.content.Context
import android.graphics.Bitmap
import com.facebook.common.references.CloseableReference
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory
import com.facebook.imagepipeline.request.BasePostprocessor
import com.lorvavik.image.library.transformation.BitmapTransformation

/**
 * Desc 自定义变换：把解码后的 bitmap 交给 BitmapTransformation，结果复制进 Fresco 的 bitmap
 */
class FrescoPostProcessor(
    private val context: Context,
    private val transformation: BitmapTransformation
) : BasePostprocessor() {

    override fun process(
        sourceBitmap: Bitmap,
        bitmapFactory: PlatformBitmapFactory
    ): CloseableReference<Bitmap> {
        val result = transformation.transform(context, sourceBitmap, sourceBitmap.width, sourceBitmap.height)
        return bitmapFactory.createBitmap(result)
    }

    /**
     * The name is the transformation's class name, so two instances of one class share a name
     * whatever their settings.
     */
    override fun getName(): String = transformation.javaClass.name
}
