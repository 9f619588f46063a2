/*
 * Hosts the "mine_student_class_detail_page" Flutter page for one class, identified by the type,
 * classId and className extras. Flutter can ask it to open the add_student page, passing its
 * arguments on. While alive, the activity listens on the default EventBus. When the
 * add-from-other-class flow posts type 1, it sends "onAddStudentsSuccessed" to its Flutter page.
 * Unlike the home and class-list screens, unknown method calls return false instead of reaching
 * BaseFlutterActivity.
 */
package com.lorvavik.phone.person_center.minestudent

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.lorvavik.phone.commons.flutter.BaseFlutterActivity
import com.lorvavik.phone.commons.flutter.OKFlutterPageExtra
import com.lorvavik.phone.person_center.minestudent.event.FlutterChangeProcessEvent

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import java.io.Serializable

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class FlutterMineStudentClassDetailActivity : BaseFlutterActivity() {

    companion object {
        fun launch(context: Context, params: Map<*, *>) {
            Intent(context, FlutterMineStudentClassDetailActivity::class.java).run {
                if (context !is Activity) {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                putExtra("f_ext", OKFlutterPageExtra("mine_student_class_detail_page") as Serializable)
                putExtra("type", params["type"].toString())
                // Throws if classId is absent or not an Int; className and type fall back to the
                // text "null".
                putExtra("classId", params["classId"] as Int)
                putExtra("className", params["className"].toString())
                context.startActivity(this)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun handleFlutterInvoke(route: String, activity: Activity, call: MethodCall, result: MethodChannel.Result, channel: MethodChannel): Boolean {
        when (call.method) {
            "launchAndroidNative" -> launchAndroidNative(activity, call)
            else -> return false
        }
        return true
    }

    private fun launchAndroidNative(activity: Activity, methodCall: MethodCall) {
        val arguments = methodCall.arguments as Map<*, *>
        if (!arguments.containsKey("pageUrl")) return
        val pageUrl = arguments["pageUrl"].toString()
        when(pageUrl) {
            "add_student" -> FlutterMineStudentAddStudentActivity.launch(activity, arguments)
        }
    }

    @Subscribe
    fun handleMethodChannel(event: FlutterChangeProcessEvent) {
        // Only type 1 is acted on here; type 2 red-point refreshes matter only to the home screen.
        // A null methodChannel means nothing is sent.
        if (event.type == 1) {
            methodChannel?.invokeMethod("onAddStudentsSuccessed", null)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
