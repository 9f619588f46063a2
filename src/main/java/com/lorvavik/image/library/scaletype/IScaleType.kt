/*
 * Converts an Android ImageView.ScaleType into a value of type T chosen by the implementer.
 */
package com.lorvavik.image.library.scaletype

import android.widget.ImageView

public interface IScaleType<T> {
    public fun getScaleType(scaleType: ImageView.ScaleType): T
}
