package com.lorvavik.phone.commons.flutter

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Hosts the Flutter page named by the route of its OKFlutterPageExtra (intent extra "f_ext").
 * Each call on the page's channel goes first to handleFlutterInvoke of the page, then to
 * GlobalFlutterInvoke; a call neither handles is answered notImplemented.
 */
open class BaseFlutterActivity : AppCompatActivity(), FlutterInvoke {

    companion object {
        const val CHANNEL = "com.lorvavik.phone/flutter"
    }

    var methodChannel: MethodChannel? = null
        private set

    /** The route of the page, "" when the activity was started without a page extra. */
    val route: String get() = getExtra()?.route ?: ""

    fun getExtra(): OKFlutterPageExtra? =
        intent?.getSerializableExtra(OKFlutterPageExtra.key_extra) as? OKFlutterPageExtra

    val extra: OKFlutterPageExtra? @JvmName("extra") get() = getExtra()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // No Dart side here: the page shows its route.
        setContentView(TextView(this).apply { text = route })
        methodChannel = MethodChannel(CHANNEL).apply {
            setMethodCallHandler { call, result -> dispatch(call, result, this) }
        }
    }

    private fun dispatch(call: MethodCall, result: MethodChannel.Result, channel: MethodChannel) {
        val route = route
        if (handleFlutterInvoke(route, this, call, result, channel)) return
        if (GlobalFlutterInvoke.handleFlutterInvoke(route, this, call, result, channel)) return
        result.notImplemented()
    }

    /** Pages override this for their own methods and call super for the rest. */
    override fun handleFlutterInvoke(
        route: String,
        activity: Activity,
        call: MethodCall,
        result: MethodChannel.Result,
        channel: MethodChannel
    ): Boolean = false

    override fun onDestroy() {
        methodChannel?.setMethodCallHandler(null)
        super.onDestroy()
    }
}
