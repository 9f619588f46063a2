/*
 * Answers small app, display and network questions using the shared Application from Util, so none
 * of them needs a Context argument. Each one reads current system state on every call rather than
 * caching it.
 */
@file:JvmName("UtilKt")

package com.lorvavik.basic.library.util

import android.content.Context
import android.content.pm.ApplicationInfo
import android.net.ConnectivityManager

/**
 * app是否debug包，类似BuildConfig.DEBUG
 */
fun isAppDebuggable(): Boolean {
    val applicationInfo = Util.application.packageManager?.getApplicationInfo(Util.application.packageName, 0)
    return applicationInfo != null && applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
}

fun dp2px(dp: Int): Int {
    val scale = Util.application.resources.displayMetrics.density
    // Adds 0.5 before truncating to round to the nearest pixel: 10 dp at density 2.75 gives 27.5 +
    // 0.5 = 28 px.
    return (dp * scale + 0.5f).toInt()
}

fun statusBarHeight(): Int {
    val resourceId = Util.application.resources.getIdentifier("status_bar_height", "dimen", "android")
    // getIdentifier returns 0 when the resource is absent, so the height falls back to 0.
    return if (resourceId > 0) {
        Util.application.resources.getDimensionPixelSize(resourceId)
    } else 0
}

/**
 * 判断当前网络是否可用
 */
fun networkAvailable(): Boolean {
    val cm = Util.application.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
    val activeNetInfo = cm?.activeNetworkInfo
    return activeNetInfo != null && activeNetInfo.isConnected
}

/**
 * WiFi是否连接
 */
fun wifiConnected(): Boolean {
    val cm = Util.application.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
    val activeNetInfo = cm?.activeNetworkInfo
    // 如果连接则是ConnectivityManager.TYPE_WIFI，目前ConnectivityManager的TYPE_XXX均已废弃
    return activeNetInfo != null && activeNetInfo.type == ConnectivityManager.TYPE_WIFI
}
