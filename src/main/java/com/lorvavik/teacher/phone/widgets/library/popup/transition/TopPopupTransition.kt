/*
 * Slides a popup vertically: entering animates translationY to plus the view's height, and exiting
 * animates it back to 0.
 */
package com.lorvavik.teacher.phone.widgets.library.popup.transition

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View

/**
 *
 * description：向顶部的显示弹出
 */
class TopPopupTransition : PopupTransition {

    override fun enterAnimator(target:View): Animator {
        // For example, a view 300 px tall ends 300 px below its laid-out position.
        return ObjectAnimator.ofFloat(target, "translationY", target.height * 1f)
    }

    override fun exitAnimator(target:View): Animator {
        return ObjectAnimator.ofFloat(target, "translationY", 0f)
    }

    /**
     * Any offset that is not zero counts as showing.
     */
    override fun isShowing(target: View): Boolean {
        return 0f != target.translationY
    }
}
