/*
 * Hosts the Flutter page keyed "addstudent_from_other" and answers its method-channel calls on the
 * native side. launch packs the page key and a class id into the intent. handleFlutterInvoke then
 * routes each call by method name. It can reopen the class detail page with the call's arguments,
 * or post a FlutterChangeProcessEvent of type 1 so that subscribed screens refresh the class's
 * student count. Calls it does not recognise return false and are not handled.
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

class FlutterMineAddStudentFromOtherActivity : BaseFlutterActivity() {

    companion object {
        fun launch(context: Context, params : Map<*, *>) {
            Intent(context, FlutterMineAddStudentFromOtherActivity::class.java).run {
                // Starting an activity from a non-Activity context needs a new task, so the flag
                // is added only in that case.
                if (context !is Activity) {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                putExtra("f_ext", OKFlutterPageExtra("addstudent_from_other") as Serializable)
                // params["classId"] must be a non-null Int; any other value makes this cast throw
                // before the activity starts.
                putExtra("classId", params["classId"] as Int)
                context.startActivity(this)
            }
        }
    }

    override fun handleFlutterInvoke(route: String, activity: Activity, call: MethodCall, result: MethodChannel.Result, channel: MethodChannel): Boolean {
        when (call.method) {
            "backToClassDetailPage" -> backToClassDetailPage(activity, call)
            "launchAndroidNative" -> launchAndroidNative(activity, call)
            "updateStudyClassDetail" -> {
                //用于更新班级详情的人数
                EventBus.getDefault().post(FlutterChangeProcessEvent(1))
            }
            else -> return false
        }
        return true
    }

    private fun launchAndroidNative(activity: Activity, methodCall: MethodCall) {
        val arguments = methodCall.arguments as Map<*, *>
        if (!arguments.containsKey("pageUrl")) return
        val pageUrl = arguments["pageUrl"].toString()
    }

    private fun backToClassDetailPage(activity: Activity, call: MethodCall) {
        val arguments = call.arguments as Map<*, *>
        val classId = arguments["classId"] as Int
        val type = arguments["type"].toString()
        // The whole arguments map is passed on, so it must also carry the keys the detail page's
        // launch reads (type, an Int classId and className).
        FlutterMineStudentClassDetailActivity.launch(activity, arguments)
    }
}
