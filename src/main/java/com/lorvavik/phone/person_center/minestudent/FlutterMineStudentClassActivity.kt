/*
 * Hosts the "mine_student_class_page" Flutter page, started from the student home screen with only
 * a type value. Its one native request, launchAndroidNative, opens the class detail page when
 * pageUrl is "mine_student_class_detail_page", passing Flutter's arguments map straight through.
 * Every other method call goes to BaseFlutterActivity's handler.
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

class FlutterMineStudentClassActivity : BaseFlutterActivity() {

    companion object {
        fun launch(context: Context, params: Map<*, *>) {
            Intent(context, FlutterMineStudentClassActivity::class.java).run {
                if (context !is Activity) {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                putExtra("f_ext", OKFlutterPageExtra("mine_student_class_page") as Serializable)
                // type is stored as text, so an absent key becomes "null".
                putExtra("type", params["type"].toString())
                context.startActivity(this)
            }
        }
    }

    override fun handleFlutterInvoke(route: String, activity: Activity, call: MethodCall, result: MethodChannel.Result, channel: MethodChannel): Boolean {
        when (call.method) {
            "launchAndroidNative" -> launchAndroidNative(activity, call)
            else -> return super.handleFlutterInvoke(route,activity, call, result, channel)
        }
        return true
    }

    private fun launchAndroidNative(activity: Activity, methodCall: MethodCall) {
        val arguments = methodCall.arguments as Map<*, *>
        if (!arguments.containsKey("pageUrl")) return
        val pageUrl = arguments["pageUrl"].toString()
        // Other pageUrl values are ignored. The arguments map must carry the Int classId that the
        // detail page's launch casts, or that launch throws.
        when(pageUrl) {
            "mine_student_class_detail_page" -> FlutterMineStudentClassDetailActivity.launch(activity, arguments)
        }
    }
}
