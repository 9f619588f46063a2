/*
 * Click throttling, app version lookup and screen size values, all read through the application
 * context from Ext.getApplication().
 */
@file:JvmName("UtilsKt")

package com.lorvavik.phone.commons.utils

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import com.lorvavik.phone.commons.widgets.Ext

/**
 * 判断两次点击事件间隔
 */
private var lastClickTime: Long = 0
fun isFastDoubleClick(): Boolean {
    val time = System.currentTimeMillis()
    // lastClickTime is shared by every caller and moves only on accepted clicks. With an accepted
    // click at 0, a click at 600 returns true and one at 1100 is accepted. A zero or negative gap
    // also counts as not fast.
    if (0 < time - lastClickTime && time - lastClickTime < 1000) {
        return true
    }
    lastClickTime = time
    return false
}

/**
 * 版本名
 * return 当前版本名
 */
val versionName: String? get() {
    try {
        val packInfo: PackageInfo = Ext.getApplication().packageManager.getPackageInfo(Ext.getApplication().packageName, 0)
        return packInfo.versionName
    } catch (e: Exception) {
        e.printStackTrace()
    }
    // Any lookup failure falls back to "0.0.0".
    return "0.0.0"
}

/**
 * 版本号
 * @return
 */
val versionCode: Int get() {
    var versionCode = 0
    try {
        val pi: PackageInfo = Ext.getApplication().packageManager.getPackageInfo(Ext.getApplication().packageName, 0)
        versionCode = pi.versionCode
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
    }
    return versionCode
}
/**
 * Renaming the getter keeps it from clashing with getPhoneScreenWidth() below on the JVM. The lazy
 * value is read once, so later display changes are not reflected.
 */
@get:JvmName("phoneScreenWidth")
val phoneScreenWidth: Int by lazy {
   Ext.getApplication().resources.displayMetrics.widthPixels
}

fun getPhoneScreenWidth() = phoneScreenWidth

val phoneScreenHeight: Int by lazy {
    Ext.getApplication().resources.displayMetrics.heightPixels
}
