/*
 * Forwards a touch gesture to one delegate view. The decision is made at ACTION_DOWN, by checking
 * the delegate's bounds as they were when setDelegateView ran, and later events in the gesture
 * follow that decision.
 */
package com.lorvavik.teacher.phone.widgets.library.frame.touch

import android.graphics.Rect
import android.view.MotionEvent
import android.view.View

/**
 *
 * description：用于承接 topFrameView 事件
 */
class FrameTouchDelegate() {

    private var delegateTargeted = false
    private val bounds = Rect()
    private var delegateView: View? = null

    internal fun setDelegateView(delegateView: View) {
        this.delegateView = delegateView
        // The bounds are read once in parent coordinates, so the view must already be laid out
        // here, and later moves are not tracked.
        this.bounds[delegateView.left, delegateView.top, delegateView.right] = delegateView.bottom
    }

    fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.x.toInt()
        val y = event.y.toInt()
        var handled = false
        if (event.action == MotionEvent.ACTION_DOWN) {
            delegateTargeted = false
            if (bounds.contains(x, y)) {
                delegateTargeted = true
            }
        }
        val delegateView = delegateView
        if (delegateTargeted && delegateView != null) {
            // Mutates the caller's event into the delegate's local coordinates; for example, a
            // touch at (120, 50) on a view at left 100, top 40 becomes (20, 10).
            event.offsetLocation((-delegateView.left).toFloat(), (-delegateView.top).toFloat())
            handled = delegateView.dispatchTouchEvent(event)
        }
        return handled
    }

}
