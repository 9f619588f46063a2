/*
 * Fades a frame's view by animating alpha over duration milliseconds. preAnim makes the view
 * visible at zero alpha, so the transitionIn that follows has something to fade up from.
 */
package com.lorvavik.teacher.phone.widgets.library.frame.transition

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.view.View

/**
 * Fades a frame in and out.
 */
class AlphaFrameTransition(private val duration: Long = 200) : FrameTransition {

    override fun preAnim(v: View) {
        v.alpha = 0f
        v.visibility = View.VISIBLE
    }

    override fun transitionIn(v: View): Animator? {
        return ObjectAnimator.ofFloat(v, View.ALPHA, v.alpha, 1f).setDuration(duration)
    }

    override fun transitionOut(v: View): Animator? {
        return ObjectAnimator.ofFloat(v, View.ALPHA, v.alpha, 0f).setDuration(duration).apply {
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // The view is hidden only once the fade ends, so it stays drawn while it
                    // fades. INVISIBLE still keeps its layout space.
                    v.visibility = View.INVISIBLE
                }
            })
        }
    }
}
