/*
 * Narrows the transformation contract to Bitmap input and output for concrete subclasses to
 * implement.
 */
package com.lorvavik.image.library.transformation

import android.graphics.Bitmap

public abstract class BitmapTransformation : ImageResourceTransformation<Bitmap>
