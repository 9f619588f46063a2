/*
 * Opens a URL in a full-screen WebView activity, started through startActivity or, for subclasses
 * such as the privacy page, through start with their own class; once a page loads, its title
 * replaces the activity title.
 */
package com.lorvavik.phone.commons.views.webview

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity

/**
 * Shows the page at the "url" extra in a WebView; links open in the same view and back goes
 * back through the pages before closing.
 */
open class WebBrowserActivity : AppCompatActivity() {

    companion object {
        const val KEY_URL = "url"

        @JvmStatic
        fun startActivity(context: Context, url: String) {
            start(context, url, WebBrowserActivity::class.java)
        }

        internal fun start(context: Context, url: String, clazz: Class<out WebBrowserActivity>) {
            val intent = Intent(context, clazz).putExtra(KEY_URL, url)
            // A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
            if (context !is android.app.Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    /**
     * Created in onCreate; touching it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var webView: WebView

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        webView = WebView(this)
        setContentView(webView)
        webView.settings.javaScriptEnabled = true
        // JavaScript is on for the pages, while file access from the WebView is turned off.
        webView.settings.allowFileAccess = false
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                // An empty or missing page title leaves the current activity title unchanged.
                view.title?.takeIf { it.isNotEmpty() }?.let { title = it }
            }
        }
        // Without a url extra nothing is loaded and the view stays blank.
        intent.getStringExtra(KEY_URL)?.let { webView.loadUrl(it) }
    }

    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        webView.destroy()
        super.onDestroy()
    }
}
