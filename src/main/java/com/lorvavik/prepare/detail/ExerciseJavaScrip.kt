package com.lorvavik.prepare.detail

import android.net.Uri
import android.os.Looper
import android.webkit.JavascriptInterface
import com.lorvavik.phone.commons.net.urls.OKUrls
import com.tencent.smtt.sdk.WebView
import java.util.concurrent.FutureTask

/**
 * Bridge exposed to page script as okController. It hands over the login token, only to a page on
 * the app's own origin (OKUrls.app_domain), and reports token expiry.
 */
class ExerciseJavaScrip(private val token: String,
                        private val page: WebView,
                        private val tokenInvalidListener: () -> Unit) {
    object Bean {
        const val key = "okController"
    }

    @JavascriptInterface
    fun getToken(): String {
        // Script calls come in on a background thread, where the WebView is read through a post.
        val url = if (Looper.myLooper() == Looper.getMainLooper()) page.url else FutureTask { page.url }.also { page.post(it) }.get()
        val at = Uri.parse(url ?: "")
        val app = Uri.parse(OKUrls.app_domain)
        return if (at.scheme == app.scheme && at.authority == app.authority) token else ""
    }

    @JavascriptInterface
    fun tokenInvalid() {
        tokenInvalidListener()
    }
}
