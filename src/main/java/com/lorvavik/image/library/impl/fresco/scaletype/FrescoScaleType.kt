/*
 * Maps each Android ImageView scale type to the Fresco scaling type of the same name, so settings
 * written for an ImageView can be applied to a drawee hierarchy.
 */
package com.lorvavik.image.library.impl.fresco.scaletype

import android.widget.ImageView
import com.facebook.drawee.drawable.ScalingUtils
import com.lorvavik.image.library.scaletype.IScaleType

/**
 * Desc ImageView.ScaleType 转 Fresco 的 ScaleType（MATRIX 不缩放）
 */
class FrescoScaleType : IScaleType<ScalingUtils.ScaleType?> {
    override fun getScaleType(scaleType: ImageView.ScaleType): ScalingUtils.ScaleType? {
        return when (scaleType) {
            ImageView.ScaleType.CENTER -> ScalingUtils.ScaleType.CENTER
            ImageView.ScaleType.CENTER_CROP -> ScalingUtils.ScaleType.CENTER_CROP
            ImageView.ScaleType.CENTER_INSIDE -> ScalingUtils.ScaleType.CENTER_INSIDE
            ImageView.ScaleType.FIT_CENTER -> ScalingUtils.ScaleType.FIT_CENTER
            ImageView.ScaleType.FIT_START -> ScalingUtils.ScaleType.FIT_START
            ImageView.ScaleType.FIT_END -> ScalingUtils.ScaleType.FIT_END
            ImageView.ScaleType.FIT_XY -> ScalingUtils.ScaleType.FIT_XY
            // Because MATRIX gives null, the return type is nullable and callers must handle it.
            // Every enum value is listed, so the when compiles without an else branch, and a new
            // ImageView scale type would fail to build instead of falling through.
            ImageView.ScaleType.MATRIX -> null
        }
    }
}
