/*
 * Handles the two calls from the Flutter publish-success page: going back to teaching, and
 * clearing the shared publish state after a publish succeeds.
 */
package com.lorvavik.prepare.magicmirror

import android.app.Activity

import com.lorvavik.basic.library.activities.MyActivities
import com.lorvavik.phone.commons.flutter.BaseFlutterActivity
import com.lorvavik.prepare.commons.TabSwitchAble
import com.lorvavik.prepare.magicmirror.dat.MSelectedResources
import com.lorvavik.teacher.phone.widgets.library.activity.ActivityStackManager

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class MPublishSuccessActivity : BaseFlutterActivity() {

    override fun handleFlutterInvoke(
        route: String,
        activity: Activity,
        call: MethodCall,
        result: MethodChannel.Result,
        channel: MethodChannel
    ): Boolean {
        when (call.method) {
            "toTeach" -> {
                finish()
                // After this page closes, each open activity that implements TabSwitchAble
                // switches to tab 2; a null list from MyActivities.all() switches nothing.
                MyActivities.all()?.forEach {
                    if (it is TabSwitchAble) {
                        it.switchTab(2)
                    }
                }
                return true
            }

            "publishSuccess" -> {
                // Clears the shared selection that MPublishResourceActivity reads; no reply is
                // sent to Flutter for this call.
                MSelectedResources.clear()
                ActivityStackManager.getInstance().clear("detail")
                return true
            }
        }

        return false
    }
}
