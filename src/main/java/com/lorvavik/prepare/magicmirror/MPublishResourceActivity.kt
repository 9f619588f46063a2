/*
 * Shows the Flutter publish page for the resources selected in MSelectedResources and opens the
 * publish-success page when Flutter asks. The remoteLesson flag travels in the launching intent
 * and goes to Flutter as isDistance, together with the k and u records.
 */
package com.lorvavik.prepare.magicmirror

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.lorvavik.phone.commons.flutter.BaseFlutterActivity
import com.lorvavik.phone.commons.flutter.FlutterPageRoute
import com.lorvavik.phone.commons.flutter.OKFlutterPageExtra
import com.lorvavik.prepare.magicmirror.dat.MSelectedResources

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class MPublishResourceActivity : BaseFlutterActivity() {

    companion object {
        fun launch(context: Context, remoteLesson: Boolean) {
            val intent = Intent(context, MPublishResourceActivity::class.java)
            // An activity started from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            intent.putExtra("f_ext", OKFlutterPageExtra("publish_page"))
            intent.putExtra("remoteLesson", remoteLesson)
            context.startActivity(intent)
        }
    }


    override fun handleFlutterInvoke(
        route: String,
        activity: Activity,
        call: MethodCall,
        result: MethodChannel.Result,
        channel: MethodChannel
    ): Boolean {
        when (call.method) {

            "getDictParm" -> {

                val kRecord = MSelectedResources.k
                val uRecord = MSelectedResources.u
                // hasExtra is checked separately because getBooleanExtra returns false for a
                // missing extra, which would look the same as a real false.
                val hasRemoteValue = intent.hasExtra("remoteLesson")
                val remoteLesson = intent.getBooleanExtra("remoteLesson", false)
                val resources = MSelectedResources.allSelectedRes()
                // If any input is missing, the page closes and no reply is sent to Flutter.
                if (kRecord == null || uRecord == null || !hasRemoteValue || resources.isNullOrEmpty()) {
                    finish()
                    return true
                }

                result.success(
                    HashMap<String?, Any?>(4).apply {
                        put("kRecord", com.alibaba.fastjson.JSON.toJSONString(kRecord))
                        put("uRecord", com.alibaba.fastjson.JSON.toJSONString(uRecord))
                        put("resources", com.alibaba.fastjson.JSON.toJSONString(resources))
                        put("isDistance", remoteLesson)  //是否远程教研
                    }
                )
                return true
            }

            "launchAndroidNative" -> {
                // The success page opens first and then this page finishes, so going back from the
                // success page skips the publish page.
                FlutterPageRoute.launchActivity(
                    this, MPublishSuccessActivity::class.java,
                    OKFlutterPageExtra("publish_success")
                )
                finish()
                return true
            }

        }
        // Other method names return false here without reaching the base class handler.
        return false
    }
}
