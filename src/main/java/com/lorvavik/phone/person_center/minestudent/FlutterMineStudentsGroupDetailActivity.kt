/*
 * Hosts the Flutter group-detail page and hands it the chosen group as Intent extras. launch
 * copies groupId and groupName from the map it receives, such as the channel arguments forwarded
 * by the group list. handleFlutterInvoke accepts only "launchAndroidNative" and returns false for
 * every other method.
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

class FlutterMineStudentsGroupDetailActivity : BaseFlutterActivity() {
    companion object {

        fun launch(context: Context, params: Map<*, *>) {
            val intent = Intent(context, FlutterMineStudentsGroupDetailActivity::class.java)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            intent.putExtra("f_ext", OKFlutterPageExtra("mystudent_groupdetail") as Serializable)
            // The cast needs an Int. A missing or null groupId, or a value of another type such as
            // Long, throws here before the activity starts.
            intent.putExtra("groupId", params["groupId"] as Int)
            // This line cannot fail, because a missing or null groupName becomes the text "null".
            intent.putExtra("groupName", params["groupName"].toString())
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
        // Returns without doing anything when the arguments lack pageUrl. Arguments that are not a
        // map throw at the cast above instead.
        if (!params.containsKey("pageUrl")) return

        val pageUrl = params["pageUrl"].toString()

    }

}
