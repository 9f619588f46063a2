/*
 * Holds a debug switch and a private logging helper tagged OkayBadge.
 */
@file:JvmName("UtilsKt")

package com.lorvavik.badge

import android.util.Log

val DEBUG = true

private fun <T : Any> T.debugLog(msg: String) {
    if (!DEBUG) return
    Log.d("OkayBadge", this.javaClass.simpleName + msg)
}
