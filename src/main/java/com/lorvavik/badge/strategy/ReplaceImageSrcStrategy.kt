/*
 * Puts the badge into an ImageView's own image by replacing its drawable with the layered drawable
 * from the parent class.
 */
package com.lorvavik.badge.strategy

import android.util.Log
import android.view.View
import android.widget.ImageView

import com.lorvavik.badge.DEBUG

@Deprecated(message = "由于存在Overlay的更好策略，所以废弃此策略")
class ReplaceImageSrcStrategy : ReplaceDrawableStrategy() {
    override fun apply(targetView: View): Boolean {
        return targetView is ImageView
    }

    override fun showBadge(targetView: View, text: String, style: Int) {
        // The cast throws for a target that isn't an ImageView, so apply must have returned true
        // first.
        val imageView = targetView as ImageView
        imageView.setImageDrawable(replaceDrawable(imageView.context, imageView.drawable, text, style = style))
        if (DEBUG) {
            Log.d("OkayBadge", "${this@ReplaceImageSrcStrategy::class.java.simpleName}应用显示策略：ReplaceImageSrcStrategy")
        }
    }

    override fun dismissBadge(targetView: View) {
        dismissBadgeDrawable((targetView as ImageView).drawable)
    }
}
