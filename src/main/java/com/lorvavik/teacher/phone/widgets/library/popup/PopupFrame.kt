package com.lorvavik.teacher.phone.widgets.library.popup

import android.content.Context
import android.view.View
import com.lorvavik.teacher.phone.widgets.library.popup.transition.PopupTransition
import com.lorvavik.teacher.phone.widgets.library.popup.transition.TopPopupTransition

/**
 * One panel of a PopupLayout: its content view and the transition that slides it in and out.
 */
class PopupFrame(val context: Context) {

    var view: View? = null
        private set

    private var transition: PopupTransition = TopPopupTransition()

    /** The content view's id; frames are looked up by it. */
    val id: Int
        get() = view?.id ?: View.NO_ID

    val isShowing: Boolean
        get() = view?.let { transition.isShowing(it) } ?: false

    fun setContentView(view: View) {
        this.view = view
    }

    fun setTransition(transition: PopupTransition) {
        this.transition = transition
    }

    fun show() {
        val target = view ?: return
        if (!isShowing) transition.enterAnimator(target).start()
    }

    fun dismiss() {
        val target = view ?: return
        if (isShowing) transition.exitAnimator(target).start()
    }
}
