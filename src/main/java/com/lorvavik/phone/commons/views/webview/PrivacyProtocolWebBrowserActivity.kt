package com.lorvavik.phone.commons.views.webview

import android.content.Context

/**
 * Shows the user agreement and the privacy policy pages.
 */
class PrivacyProtocolWebBrowserActivity : WebBrowserActivity() {

    companion object {
        @JvmStatic
        fun startActivity(context: Context, url: String) {
            start(context, url, PrivacyProtocolWebBrowserActivity::class.java)
        }
    }
}
