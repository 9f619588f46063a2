/*
 * Registered as application lifecycle callbacks, it styles each activity's window once, in
 * onActivityCreated. Only start and stop events go on to the single optional listener, which can
 * be swapped or cleared with null at any time; every other event is ignored.
 */
package com.lorvavik.phone.teacher.support

import android.app.Activity
import android.app.Application
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View

/**
 * Gives every activity a white status bar with dark text, and tells the listener which activity
 * starts and stops.
 */
class StatusBarActivityLifecycleCallback : Application.ActivityLifecycleCallbacks {
    private var changeActivityListener: ChangeActivityListener? = null

    fun setChangeActivityListener(listener: ChangeActivityListener?) {
        changeActivityListener = listener
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR needs API 23 (M); below that nothing is changed and the
        // theme's status bar stays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.window.statusBarColor = Color.WHITE
            // This is an assignment, so it replaces every other system UI flag on the decor view
            // rather than adding to them.
            activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }

    override fun onActivityStarted(activity: Activity) {
        changeActivityListener?.onStart(activity)
    }

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {
        changeActivityListener?.onStopped(activity)
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}

    interface ChangeActivityListener {
        fun onStart(activity: Activity)
        fun onStopped(activity: Activity)
    }
}
