/*
 * A WebView subclass from the smtt SDK that applies one fixed set of settings when it is built
 * and, in debuggable builds, paints diagnostic text over its children. Both constructors run the
 * init block, which turns on JavaScript, file, content, DOM storage, database and geolocation
 * access, the wide viewport and zoom, and extends the user agent. drawChild lets the superclass
 * draw each child first and then adds the text, so the overlay appears on top.
 */
package com.lorvavik.prepare.commons

import android.content.Context
import android.content.pm.ApplicationInfo
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Build
import android.os.Process
import android.util.AttributeSet
import android.view.View

import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView

class BaseWebView : WebView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    init {
        settings.javaScriptEnabled = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.allowFileAccess = true
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        settings.setSupportZoom(true)
        settings.useWideViewPort = true
        settings.setSupportMultipleWindows(true)
        settings.setAppCacheEnabled(true)
        settings.domStorageEnabled = true
        settings.setGeolocationEnabled(true)
        settings.setAppCacheMaxSize(java.lang.Long.MAX_VALUE)
        settings.databaseEnabled = true
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        settings.allowContentAccess = true
        // The suffix is appended to the current user agent string, so pages still see the default
        // agent text before it.
        settings.setUserAgent(settings.userAgentString + "; Android/com.lorvavik.education")
    }

    override fun drawChild(canvas: Canvas, child: View, drawingTime: Long): Boolean {
        val drawChild = super.drawChild(canvas, child, drawingTime)
        // debug builds overlay the process and web core info
        if (isApkInDebug()) {
            // save and restore bracket the overlay drawing, so the canvas state used by later
            // drawing stays as it was.
            canvas.save()
            val paint = Paint()
            paint.color = 0x7FFF0000
            paint.textSize = 24f
            paint.isAntiAlias = true
            // A non-null x5WebViewExtension is taken to mean the X5 core is active, and its TBS
            // version is shown; otherwise the system core is reported.
            if (x5WebViewExtension != null) {
                    canvas.drawText(context.packageName + "-pid:" + Process.myPid(), 10f, 250f, paint)
                    canvas.drawText("X5  Core:" + QbSdk.getTbsVersion(context), 10f, 300f, paint)
            } else {
                    canvas.drawText(context.packageName + "-pid:" + Process.myPid(), 10f, 250f, paint)
                    canvas.drawText("Sys Core", 10f, 300f, paint)
            }
            canvas.drawText(Build.MANUFACTURER, 10f, 350f, paint)
            canvas.drawText(Build.MODEL, 10f, 400f, paint)
            canvas.restore()
        }
        return drawChild
    }

    /**
     * Reads FLAG_DEBUGGABLE from the application info; if that throws, the result is false and no
     * overlay is drawn.
     */
    private fun isApkInDebug(): Boolean {
        return try {
            (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        } catch (e: Exception) {
            false
        }
    }
}
