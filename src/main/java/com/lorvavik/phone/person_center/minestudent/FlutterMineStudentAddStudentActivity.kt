/*
 * Hosts the "add_student" Flutter page for one class and serves its two native requests. launch
 * copies type, classId and classCode from the caller's map into the intent. Flutter can then ask
 * to open the add-from-other-class page or to share an invite for the class. Sharing goes through
 * ShareManager, and onActivityResult forwards every result to UMShareAPI so the share SDK can
 * complete its flow.
 */
package com.lorvavik.phone.person_center.minestudent

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.lorvavik.phone.commons.flutter.BaseFlutterActivity
import com.lorvavik.phone.commons.flutter.OKFlutterPageExtra
import com.lorvavik.phone.person_center.utils.ShareManager
import com.umeng.socialize.UMShareAPI

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import java.io.Serializable
import java.lang.ref.WeakReference

class FlutterMineStudentAddStudentActivity : BaseFlutterActivity() {

    companion object {
        fun launch(context: Context, params : Map<*, *>) {
            Intent(context, FlutterMineStudentAddStudentActivity::class.java).run {
                if (context !is Activity) {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                putExtra("f_ext", OKFlutterPageExtra("add_student") as Serializable)
                // toString() turns a missing type or classCode into the text "null" rather than
                // failing, whereas the Int cast on classId throws when the key is missing.
                putExtra("type", params["type"].toString())
                putExtra("classId", params["classId"] as Int)
                putExtra("classCode", params["classCode"].toString())
                context.startActivity(this)
            }
        }
    }

    override fun handleFlutterInvoke(route: String, activity: Activity, call: MethodCall, result: MethodChannel.Result, channel: MethodChannel): Boolean {
        when (call.method) {
            "launchAndroidNative" -> launchAndroidNative(activity, call)
            "shareInviteNewStudent" -> shareInviteNewStudent(activity, call)
            else -> return false
        }
        return true
    }

    private fun launchAndroidNative(activity: Activity, methodCall: MethodCall) {
        val arguments = methodCall.arguments as Map<*, *>
        if (!arguments.containsKey("pageUrl")) return
        val pageUrl = arguments["pageUrl"].toString()
        when(pageUrl) {
            "addstudent_from_other" -> FlutterMineAddStudentFromOtherActivity.launch(activity, arguments)
        }
    }

    private fun shareInviteNewStudent(activity: Activity, call: MethodCall) {
        val arguments = call.arguments as Map<*, *>
        val classId = arguments["classId"] as Int
        val classCode = arguments["classCode"].toString()
        // A WeakReference does not by itself keep the activity from being collected if
        // ShareManager holds onto it after the screen closes.
        ShareManager.createQRInfo(WeakReference(activity), classId, classCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }
}
