/*
 * Hosts the Flutter page chosen by the "mystudent_group" extra and lets that page open native
 * screens. The only channel method it handles is "launchAndroidNative". That call reads pageUrl
 * from the call's map arguments. For "mystudent_groupdetail", it passes the same map unchanged to
 * the group-detail activity's launch.
 */
package com.lorvavik.phone.person_center.minestudent

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.lorvavik.phone.commons.flutter.BaseFlutterActivity
import com.lorvavik.phone.commons.flutter.OKFlutterPageExtra
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.Serializable

class FlutterMineStudentsGroupActivity : BaseFlutterActivity() {
    companion object {

        fun launch(context: Context, params: Map<*, *>) {
            val intent = Intent(context, FlutterMineStudentsGroupActivity::class.java)
            // Starting from a context that is not an Activity needs a new task.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            intent.putExtra("f_ext", OKFlutterPageExtra("mystudent_group") as Serializable)
            context.startActivity(intent)
        }
    }

    override fun handleFlutterInvoke(
        route: String, activity: Activity, call: MethodCall, result: MethodChannel.Result,
        channel: MethodChannel,
    ): Boolean {
        return when (call.method) {
            "launchAndroidNative" -> {
                launchAndroidNative(activity, call)
                true
            }
            else -> {
                false
            }
        }
    }

    private fun launchAndroidNative(activity: Activity, methodCall: MethodCall) {
        val params = methodCall.arguments as Map<*, *>
        if (!params.containsKey("pageUrl")) return

        val pageUrl = params["pageUrl"].toString()
        // Only this pageUrl opens a screen. Any other value does nothing, including the text
        // "null" that toString gives for a null entry. The forwarded map must hold an Int groupId,
        // or the detail launch throws.
        when (pageUrl) {
            "mystudent_groupdetail" -> {
                FlutterMineStudentsGroupDetailActivity.launch(activity, params)
            }
        }
    }

}
