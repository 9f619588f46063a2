/*
 * Callback interface that receives a new width and height along with the previous ones.
 */
package com.lorvavik.lib.bubble

interface OnBubbleLayoutSizeChangeListener {
    fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int)
}
