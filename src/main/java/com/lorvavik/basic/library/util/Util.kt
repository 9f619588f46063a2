/*
 * Obtains the process Application without a Context by calling
 * ActivityThread.currentActivityThread().getApplication() through reflection, once, on first
 * access; the other helpers rely on it.
 */
package com.lorvavik.basic.library.util

import android.app.Application

object Util {

    val application by lazy { getApplicationByReflect() }

    private fun getApplicationByReflect(): Application {
        val activityThread = Class.forName("android.app.ActivityThread")
        val activityThreadObject = activityThread.getMethod("currentActivityThread").invoke(null)
        val application = activityThread
                .getMethod("getApplication")
                .invoke(activityThreadObject)
        return application as Application
    }

}
