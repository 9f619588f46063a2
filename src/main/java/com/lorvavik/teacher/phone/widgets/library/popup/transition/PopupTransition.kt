package com.lorvavik.teacher.phone.widgets.library.popup.transition

import android.animation.Animator
import android.view.View

/**
 *
 * description：弹窗的入场/出场动画接口
 */
interface PopupTransition {

    /**
     * 目标View对应的入场动画
     *
     * @param target target
     */
    fun enterAnimator(target:View): Animator

    /**
     * 目标View对应的出场动画
     *
     * @param target target
     */
    fun exitAnimator(target:View): Animator

    /**
     * 目标view是否是展开状态
     *
     * @param target target
     */
    fun isShowing(target: View): Boolean
}
