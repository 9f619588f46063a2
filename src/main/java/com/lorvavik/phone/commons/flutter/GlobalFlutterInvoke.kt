/*
 * Answers method-channel calls from Flutter pages with native data and actions: the base URL and
 * debug flag, token and uid maps, intent extras chosen by route, and actions such as finishing the
 * activity, loading indicators, toasts and logout. handleFlutterInvoke returns true when it
 * recognises the method and false otherwise, so a caller can fall back to other handlers. Each
 * recognised branch replies on result itself.
 */
package com.lorvavik.phone.commons.flutter

import android.app.Activity
import com.lorvavik.phone.commons.BuildConfig
import com.lorvavik.phone.commons.account.AccountManger
import com.lorvavik.phone.commons.account.OKLogout
import com.lorvavik.phone.commons.net.FlutterDelegateInfo
import com.lorvavik.phone.commons.net.urls.OKUrls
import com.lorvavik.phone.commons.widgets.dialogutil.dismissLoading
import com.lorvavik.phone.commons.widgets.dialogutil.showLoading
import com.lorvavik.teacher.phone.widgets.library.toast.ToastCompat
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

object GlobalFlutterInvoke : FlutterInvoke {

    /**
     * The when expression is the return value, so every branch must be Boolean; that is why
     * Unit-returning actions are chained through plus(true). Action branches reply success(null)
     * after acting, and an unknown method yields false without touching result.
     */
    override fun handleFlutterInvoke(
        route: String,
        activity: Activity,
        call: MethodCall,
        result: MethodChannel.Result,
        channel: MethodChannel
    ) =
        when (call.method) {
            "getBaseUrl" -> getConfig(result)
            "getPublicHeaderParams" -> getPublicHeaderParams(result)
            "getPublicParams" -> getPublicParams(result)
            "getDictParm" -> getDictParm(route, activity, call, result).plus(true)
            "navigationPop" -> activity.finish().plus(true).also { result.success(null) }
            "showLoading" -> showLoading(activity).plus(true).also { result.success(null) }
            "hideLoading" -> dismissLoading(activity).plus(true).also { result.success(null) }
            "toast" -> ToastCompat.customToast(
                activity,
                call.arguments?.toString() ?: ""
            ).plus(true).also { result.success(null) }
            "logout" -> OKLogout.handleTokenInvalid(activity).plus(true).also { result.success(null) }
            else -> false
        }

    /**
     * The map holds non-null values, so a null domain, IP or port becomes an empty string; isDebug
     * is true only when the build type is exactly "debug".
     */
    private fun getConfig(methodResult: MethodChannel.Result): Boolean {
        val map = hashMapOf<String, Any>()
        map["baseUrl"] = OKUrls.app_domain ?: ""
        map["isDebug"] = BuildConfig.BUILD_TYPE == "debug"
        map["ip"] = FlutterDelegateInfo.IP ?: ""
        map["port"] = FlutterDelegateInfo.port ?: ""


        methodResult.success(map)

        return true
    }

    /**
     * Builds the reply from the hosting activity's intent extras, chosen by the Flutter route
     * name. A missing int extra becomes 0 and most missing strings become empty strings, so each
     * listed route always sends the same keys. An unlisted route gets notImplemented.
     */
    private fun getDictParm(
        route: String,
        activity: Activity,
        methodCall: MethodCall,
        methodResult: MethodChannel.Result
    ) {
        when (route) {
            "mine_student_class_page" -> {
                val type = activity.intent.getStringExtra("type")
                val map = hashMapOf<String, Any?>()
                map.put("type",type ?: "")
                methodResult.success(map)
            }
            "mine_student_class_detail_page" -> {
                val type = activity.intent.getStringExtra("type")
                val classId = activity.intent.getIntExtra("classId", 0)
                val className = activity.intent.getStringExtra("className")
                val map = hashMapOf<String, Any?>()
                map.put("type",type ?: "")
                map.put("classId",classId)
                map.put("className",className ?: "")
                methodResult.success(map)
            }
            "mystudent_groupdetail" -> {
                val groupName = activity.intent.getStringExtra("groupName")
                val groupId = activity.intent.getIntExtra("groupId", 0)
                val map = hashMapOf<String, Any?>()
                map.put("groupId",groupId)
                // Unlike the other routes, groupName is passed unchanged, so Flutter can receive
                // null here.
                map.put("groupName",groupName)
                methodResult.success(map)
            }
            "add_student" -> {
                val type = activity.intent.getStringExtra("type")
                val classId = activity.intent.getIntExtra("classId", 0)
                val classCode = activity.intent.getStringExtra("classCode")
                val map = hashMapOf<String, Any?>()
                map.put("type",type ?: "")
                map.put("classId",classId)
                map.put("classCode",classCode ?: "")
                methodResult.success(map)
            }
            "addstudent_from_other" -> {
                val classId = activity.intent.getIntExtra("classId", 0)
                val map = hashMapOf<String, Any?>()
                map.put("classId",classId)
                methodResult.success(map)
            }
            else -> methodResult.notImplemented()
        }
    }

    /**
     * Sends the token, or an empty string when getToken returns null.
     */
    private fun getPublicHeaderParams(methodResult: MethodChannel.Result): Boolean {
        val map = hashMapOf<String, Any>()
        map["token"] = AccountManger.getToken() ?: ""

        methodResult.success(map)

        return true
    }

    /**
     * Sends the uid, or an empty string when getUid returns null.
     */
    private fun getPublicParams(methodResult: MethodChannel.Result): Boolean {
        val map = hashMapOf<String, Any>()
        map["uid"] = AccountManger.getUid() ?: ""

        methodResult.success(map)

        return true
    }

    // Runs the receiver expression for its side effect and yields the given result
    private fun Any.plus(r: Boolean) = r
}
