package com.lorvavik.phone.commons.flutter

import android.app.Activity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Answers one call from a Flutter page's channel. Returns true when it handled the call (and
 * answered result), false to let the next handler try.
 */
interface FlutterInvoke {
    fun handleFlutterInvoke(
        route: String,
        activity: Activity,
        call: MethodCall,
        result: MethodChannel.Result,
        channel: MethodChannel
    ): Boolean
}
