/*
 * Hosts the Flutter page chosen by the "mystudent_review" extra and answers the method calls that
 * page sends over its MethodChannel. The companion launch builds and starts the Intent. Once the
 * page runs, handleFlutterInvoke routes each call by its name. An "updateMineStudent" call becomes
 * a FlutterChangeProcessEvent posted on the default EventBus for whatever subscribers are
 * registered.
 */
package com.lorvavik.phone.person_center.minestudent

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.lorvavik.phone.commons.flutter.BaseFlutterActivity
import com.lorvavik.phone.commons.flutter.OKFlutterPageExtra
import com.lorvavik.phone.person_center.minestudent.event.FlutterChangeProcessEvent
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.Serializable
import org.greenrobot.eventbus.EventBus

class FlutterMineStudentReviewActivity : BaseFlutterActivity() {
    companion object {

        fun launch(context: Context, params: Map<*, *>) {
            val intent = Intent(context, FlutterMineStudentReviewActivity::class.java)
            // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not
            // an Activity, such as the application context.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            intent.putExtra("f_ext", OKFlutterPageExtra("mystudent_review") as Serializable)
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

            "updateMineStudent" -> {
                // Only subscribers registered on the default bus at this moment receive the event,
                // and nothing is sent back through result.
                EventBus.getDefault().post(
                    FlutterChangeProcessEvent(2)
                )
                true
            }
            else -> {
                // Any other method name returns false, so the call is marked as not handled here.
                false
            }
        }
    }

    private fun launchAndroidNative(activity: Activity, methodCall: MethodCall) {
        val params = methodCall.arguments as Map<*, *>
        // A map without a pageUrl key returns at once. An argument that is not a map fails the
        // cast above with an exception.
        if (!params.containsKey("pageUrl")) return

        val pageUrl = params["pageUrl"].toString()

    }

}
