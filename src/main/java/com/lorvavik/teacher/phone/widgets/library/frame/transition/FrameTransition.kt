package com.lorvavik.teacher.phone.widgets.library.frame.transition

import android.animation.Animator
import android.view.View

/**
 * @ClassName:      FrameTransition
 */
interface FrameTransition {

    //进入动画执行之前需要执行的操作
    fun preAnim(v: View)

    //进入的动画
    fun transitionIn(v: View): Animator?

    //退出的动画
    fun transitionOut(v: View): Animator?
}
