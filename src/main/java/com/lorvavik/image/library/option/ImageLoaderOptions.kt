/*
 * Captures one load's settings. Each property is read from the builder once, when the object is
 * constructed, so reassigning a builder field later does not change options already made. The
 * cornersRadii array and the listener objects are still the same objects the builder holds.
 */
package com.lorvavik.image.library.option

import android.net.Uri
import android.widget.ImageView
import com.lorvavik.image.library.ImageLoader
import com.lorvavik.image.library.callback.OnImageLoadListener
import com.lorvavik.image.library.callback.OnLoadExceptionListener
import com.lorvavik.image.library.progress.drawable.ImageProgressDrawable
import com.lorvavik.image.library.transformation.BitmapTransformation

/**
 * Desc 一次加载的参数，取自 ImageLoader.Builder 当前的状态
 */
class ImageLoaderOptions(builder: ImageLoader.Builder) {
    val uri: Uri = builder.uri
    val uriFlag: Int = builder.uriFlag
    val priority: Priority = builder.priority
    val width: Int = builder.width
    val height: Int = builder.height
    val fadeDuration: Int = builder.fadeDuration
    val placeHolderRes: Int = builder.placeHolderRes
    val errorRes: Int = builder.errorRes
    val scaleType: ImageView.ScaleType = builder.scaleType
    val aspectRatio: Float = builder.aspectRatio
    val shapeFlag: Int = builder.shapeFlag
    val cornersRadius: Float = builder.cornersRadius
    val cornersRadii: FloatArray? = builder.cornersRadii
    val cornerBorderColor: Int = builder.cornerBorderColor
    val cornerBorderWidth: Int = builder.cornerBorderWidth
    val transformation: BitmapTransformation? = builder.transformation
    val progressDrawable: ImageProgressDrawable? = builder.progressDrawable
    val onImageLoadListener: OnImageLoadListener? = builder.onImageLoadListener
    val onLoadExceptionListener: OnLoadExceptionListener? = builder.onLoadExceptionListener

    /**
     * checkShapeFlag tests bits, so several shapes can be set at once. With shapeFlag 6 and flag
     * 4, 6 and 4 is 4, which gives true; with flag 1, 6 and 1 is 0, which gives false.
     */
    companion object {
        /**
         * 形状标志位是否包含 flag（1 圆形，2 圆角，4 自定义变换）
         */
        fun checkShapeFlag(shapeFlag: Int, flag: Int): Boolean = (shapeFlag and flag) != 0
    }
}
