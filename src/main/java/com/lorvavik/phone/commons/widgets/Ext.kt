/*
 * Shared view helpers that switch which child is visible, convert dp to pixels, show or hide the
 * soft keyboard and fade a dim overlay over an activity's window. The dp conversion reads the
 * application held in Ext, and the keyboard helpers get the input method service from it, so it
 * must be assigned before any of them runs. Ext re-exposes the top-level functions for Java
 * callers.
 */
@file:JvmName("ExtKt")

package com.lorvavik.phone.commons.widgets

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.app.Application
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

// Used both as id and tag of the dimming overlay view
private const val DARKEN_FLAG = 7758521

/**
 * A null or non-ViewGroup receiver is left untouched, and if child is not among the children,
 * every child becomes GONE.
 */
fun View?.showOneChild(child: View) {
    if (this != null && this is ViewGroup) {
        val count = childCount
        for (i in 0 until count) {
            val childAt = getChildAt(i)
            childAt.visibility = if (childAt == child) View.VISIBLE else View.GONE
        }
    }

}


val application: Application @JvmName("application") get() = Ext.application

fun getApplication() = Ext.application

/** Kotlin callers also write these as Ext.x(..); Java reads and sets Ext.application. */
object Ext {
    @get:JvmName("application") lateinit var application: Application
    fun getApplication() = application
    fun dp2px(dp: Int) = com.lorvavik.phone.commons.widgets.dp2px(dp)
    @JvmStatic fun showOneChild(parent: View?, child: View) = parent.showOneChild(child)
    @JvmStatic fun hideSoftKeyboard(view: View) = view.hideSoftKeyboard()
    @JvmStatic fun showSoftKeyboard(view: View) = view.showSoftKeyboard()
}

/**
 * Rounds to the nearest pixel, so at density 2.75, 10dp gives 27.5 + 0.5 = 28.0, which is 28 px.
 */
fun dp2px(dp: Int): Int {
    return (dp.toFloat() * application.resources.displayMetrics.density + 0.5f).toInt()
}

/**
 * The overlay must match both the id and the tag, so an unrelated view with the same id is
 * ignored. Darkening fades a new overlay in over 150 ms or brings an existing one back to full
 * opacity. Undarkening fades it out over 100 ms and removes it from the decor view when that
 * animation ends.
 */
fun Activity.darken(darken: Boolean) {
    val window =
        this@darken.window.decorView as ViewGroup
    var originLayerView: View? =
        window.findViewById<View>(DARKEN_FLAG)
    originLayerView = if (originLayerView?.tag == DARKEN_FLAG) originLayerView else null
    if (darken) {
        if (originLayerView == null) {
            originLayerView = View(this)
            originLayerView.setBackgroundColor(Color.parseColor("#30000000"))
            originLayerView.id = DARKEN_FLAG
            originLayerView.tag = DARKEN_FLAG
            originLayerView.alpha = 0f
            window.addView(originLayerView, ViewGroup.LayoutParams(-1, -1))
            originLayerView.animate().alpha(1f).setDuration(150).setStartDelay(10).start()
        } else {
            // Drop the removal listener before cancelling so a running fade-out is reversed in place.
            originLayerView.animate().setListener(null)
            originLayerView.animate().cancel()
            originLayerView.animate().alpha(1f).setDuration(150).start()
        }
    } else {
        originLayerView?.animate()?.cancel()
        originLayerView?.animate()?.alpha(0f)?.setDuration(100)?.setListener(object :
            AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                window.removeView(originLayerView)
            }
        })?.start()

    }
}

/**
 * The keyboard is requested 200 ms later, and the try only covers posting that task, not the
 * delayed call.
 */
fun View.showSoftKeyboard() {
    try {
        postDelayed({
            val imm = application.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
        }, 200)
    } catch (e: Throwable) {

    }
}

fun View.hideSoftKeyboard() {
    try {
        val imm = application.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(windowToken, 0)
    } catch (e: Throwable) {

    }
}
