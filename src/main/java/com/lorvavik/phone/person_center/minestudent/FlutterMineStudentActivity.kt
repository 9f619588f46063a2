/*
 * Hosts the top-level "mine_student_page" Flutter screen and bridges it to native code in both
 * directions. Inbound calls either open one of three native screens chosen by pageUrl or ask for
 * the reviewed-status red-point state. Unhandled methods fall back to BaseFlutterActivity.
 * Outbound, the activity is registered on the default EventBus between onCreate and onDestroy. It
 * turns FlutterChangeProcessEvent types into method-channel calls back into Flutter.
 */
package com.lorvavik.phone.person_center.minestudent

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.lorvavik.phone.commons.flutter.BaseFlutterActivity
import com.lorvavik.phone.commons.flutter.OKFlutterPageExtra
import com.lorvavik.phone.person_center.minestudent.event.FlutterChangeProcessEvent
import com.lorvavik.phone.person_center.myself.event.NotifyMineStudentReviewEvent
import com.lorvavik.phone.person_center.utils.UnverifyStudentUtil

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import java.io.Serializable

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class FlutterMineStudentActivity : BaseFlutterActivity() {

    companion object {
        fun launch(context: Context) {
            Intent(context, FlutterMineStudentActivity::class.java).run {
                if (context !is Activity) {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                putExtra("f_ext", OKFlutterPageExtra("mine_student_page") as Serializable)
                context.startActivity(this)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Pairs with the unregister in onDestroy so the bus delivers events only while this screen
        // exists.
        EventBus.getDefault().register(this)
    }

    override fun handleFlutterInvoke(route: String, activity: Activity, call: MethodCall, result: MethodChannel.Result, channel: MethodChannel): Boolean {
        when (call.method) {
            "launchAndroidNative" -> launchAndroidNative(activity, call)
            "getMyStudentRedPointState" -> supplyMyStudentRedPointData(result)
            else -> return super.handleFlutterInvoke(route, activity, call, result, channel)
        }
        return true
    }

    /**
     * Flutter's call is completed asynchronously, when UnverifyStudentUtil.getReviewedStatus calls
     * back. The same value is then broadcast as NotifyMineStudentReviewEvent so native listeners
     * see the status Flutter just received.
     */
    private fun supplyMyStudentRedPointData(result: MethodChannel.Result) {
        UnverifyStudentUtil.getReviewedStatus {
            result.success(it)
            EventBus.getDefault().post(NotifyMineStudentReviewEvent(it))
        }
    }

    private fun launchAndroidNative(activity: Activity, methodCall: MethodCall) {
        val arguments = methodCall.arguments as Map<*, *>
        if (!arguments.containsKey("pageUrl")) return
        val pageUrl = arguments["pageUrl"].toString()
        // Any pageUrl other than these three is ignored silently. The whole arguments map is
        // passed on, so each target's launch picks its own keys from it.
        when(pageUrl) {
            "mine_student_class_page" -> FlutterMineStudentClassActivity.launch(activity, arguments)
            "mystudent_group" -> FlutterMineStudentsGroupActivity.launch(activity, arguments)
            "mystudent_review" -> FlutterMineStudentReviewActivity.launch(activity, arguments)
        }
    }

    @Subscribe
    fun handleMethodChannel(event: FlutterChangeProcessEvent) {
        // Type 1 is posted when students are added from another class and tells Flutter to
        // refresh. Type 2 asks it to refresh the red point, and other types do nothing. If
        // methodChannel is null, the call is skipped.
        if (event.type == 1) {
            methodChannel?.invokeMethod("onAddStudentsSuccessed", null)
        } else if (event.type == 2) {
            methodChannel?.invokeMethod("onMyStudentRefreshRedPoint", null)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
