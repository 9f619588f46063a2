/*
 * Immutable bubble style values, each with a default: background color, corner radius, and shadow
 * color, size and padding.
 */
package com.lorvavik.lib.bubble

import android.graphics.Color

data class BubbleConfig(
    val bgColor: Int = Color.WHITE,
    val radius: Float = 4f,
    val shadowColor: Int = Color.parseColor("#88888888"),
    val shadowSize: Float = 8f,
    val shadowPadding: Float = 16f
)
