/*
 * Slides a popup horizontally: entering animates translationX to minus the view's width, exiting
 * animates it back to 0, and each returned animator still has to be started.
 */
package com.lorvavik.teacher.phone.widgets.library.popup.transition

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View

/**
 *
 * description：向右弹出的动画效果（在屏幕右侧，向左弹出）
 */
class RightPopupTransition : PopupTransition {

    override fun enterAnimator(target:View): Animator {
        return ObjectAnimator.ofFloat(target, "translationX", target.width * -1f)
    }

    override fun exitAnimator(target:View): Animator {
        return ObjectAnimator.ofFloat(target, "translationX", 0f)
    }

    /**
     * Any offset that is not zero counts as showing, including partway through either animation.
     */
    override fun isShowing(target: View): Boolean {
        return 0f != target.translationX
    }
}
