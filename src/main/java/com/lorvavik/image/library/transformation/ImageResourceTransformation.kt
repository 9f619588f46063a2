/*
 * Contract for turning a resource of type T into another T for a given target width and height.
 */
package com.lorvavik.image.library.transformation

import android.content.Context

public interface ImageResourceTransformation<T> {
    public fun transform(context: Context, dest: T, width: Int, height: Int): T
}
