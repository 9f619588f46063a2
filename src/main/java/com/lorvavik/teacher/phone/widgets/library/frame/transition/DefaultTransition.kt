/*
 * Switches frames with no animation: visibility changes at once, and both transition methods
 * return null, so callers get no Animator to run.
 */
package com.lorvavik.teacher.phone.widgets.library.frame.transition

import android.animation.Animator
import android.view.View

/**
 * @ClassName:      DefaultTransition
 */
class DefaultTransition : FrameTransition {

    override fun preAnim(v: View) {
        v.visibility = View.INVISIBLE
    }

    override fun transitionIn(v: View): Animator? {
        v.visibility = View.VISIBLE
        return null
    }

    override fun transitionOut(v: View): Animator? {
        v.visibility = View.INVISIBLE
        return null
    }
}
