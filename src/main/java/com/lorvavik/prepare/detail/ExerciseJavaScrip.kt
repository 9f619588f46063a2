package com.lorvavik.prepare.detail

import android.webkit.JavascriptInterface

/**
 * Bridge exposed to page script as okController. It hands over the login token and reports token
 * expiry.
 */
class ExerciseJavaScrip(private val token: String,
                        private val tokenInvalidListener: () -> Unit) {
    object Bean {
        const val key = "okController"
    }

    @JavascriptInterface
    fun getToken(): String {
        return token
    }

    @JavascriptInterface
    fun tokenInvalid() {
        tokenInvalidListener()
    }
}
