/*
 * Shows an image view that plays a rotation animation when asked to. It records whether spinning
 * was requested, so the animation restarts when the view is attached again while visible and is
 * cleared whenever it is detached.
 */
package com.lorvavik.phone.commons.widgets.refresh

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.appcompat.widget.AppCompatImageView
import com.lorvavik.phone.commons.R

class LoadingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr:Int = 0) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * Kept across detach so onAttachedToWindow can resume the last requested state.
     */
    private var animationState =false

    private val mAnimation: Animation =AnimationUtils.loadAnimation(context, R.anim.anmin_round_rotate)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Invisible or gone views stay still even when spinning was requested.
        if (visibility == View.VISIBLE) {
            animator(animationState)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        animator(false)
    }

    /**
     * A no-argument overload beside View.startAnimation(Animation); animator calls the inherited
     * one with the loaded rotation.
     */
    fun startAnimation() {
        animationState =true
        animator(true)
    }

    fun stopAnimation(){
        animationState =false
        animator(false)
    }

    private fun animator(start: Boolean) {
        if (start) {
            startAnimation(mAnimation)
        } else {
            clearAnimation()
        }
    }
}
