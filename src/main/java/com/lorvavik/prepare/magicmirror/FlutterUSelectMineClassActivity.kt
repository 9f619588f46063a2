/*
 * Hosts a Flutter page for choosing a class: it passes the current UMineClassBean in and carries
 * the chosen one back out. launch wraps the bean in a FlutterUSelectMineClassPageExtra, and
 * Flutter reads it back through getDictParm. A reported choice goes to an open
 * FlutterUSeclectStudentActivity by EventBus, or to the caller as a result that parseResult
 * unpacks. Leaving without a choice returns the original bean under a separate result code.
 */
package com.lorvavik.prepare.magicmirror

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.fragment.app.Fragment

import com.alibaba.fastjson.JSON
import com.lorvavik.phone.commons.flutter.BaseFlutterActivity
import com.lorvavik.phone.commons.flutter.FlutterPageRoute
import com.lorvavik.phone.commons.utils.AppPageRecord
import com.lorvavik.prepare.R
import com.lorvavik.prepare.magicmirror.bean.UMineClassBean
import com.lorvavik.prepare.magicmirror.event.NotifySelectUMineClassEvent

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class FlutterUSelectMineClassActivity : BaseFlutterActivity() {
    override fun handleFlutterInvoke(
        route: String,
        activity: Activity,
        call: MethodCall,
        result: MethodChannel.Result,
        channel: MethodChannel
    ): Boolean {
        // The two action branches call result.success(null) after their handler returns, even when
        // returnResult has caught an exception, so Flutter still gets a reply; unknown names go to
        // the base class.
        return when (call.method) {
            "getDictParm" -> getSelectedUMineClass(result)
            "backToStudentChoiceEvent" -> backToStudentChoiceEvent(activity).also { result.success(null) }
            "updateSelectedUMineClass" -> returnResult(call).also { result.success(null) }
            else -> super.handleFlutterInvoke(route, activity, call, result, channel)
        }
    }

    private fun getSelectedUMineClass(result: MethodChannel.Result): Boolean {
        val ext = extra as? FlutterUSelectMineClassPageExtra
        // With no extra or no bean, a bare Any() is serialized instead, so Flutter still receives
        // a uMineClass key.
        val data = ext?.data ?: Any()
        result.success(
            mapOf(
                "uMineClass" to JSON.toJSON(data).toString()
            )
        )
        return true
    }


    /**
     * A non-map argument or an unparsable payload is caught and printed, and then no result is
     * set.
     */
    private fun returnResult(call: MethodCall): Boolean {
        try {
            (call.arguments as Map<*, *>).apply {
                // The argument map is turned into JSON text so that fastjson can bind it to
                // UMineClassBean by field name.
                val jsonObject = JSONObject(this).toString()
                val uStudentBean =
                    JSON.parseObject(jsonObject, UMineClassBean::class.java)
                uStudentBean?.let {
                    val intent = Intent()
                    intent.putExtra("data", it)

                    //关闭已经跳转到的FlutterSelectStudent
                    var list =
                        AppPageRecord.getExistsActivities(FlutterUSeclectStudentActivity::class.java)
                    // If a student picker is open, the choice goes out as an event and the first
                    // recorded picker is closed instead of setting a result; this page is not
                    // finished in either branch.
                    if(list.isNotEmpty()){
                        EventBus.getDefault().post(NotifySelectUMineClassEvent(it))
                        (list[0] as FlutterUSeclectStudentActivity).finish()
                    }else{
                        setResult(Activity.RESULT_OK,intent)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return true
    }

    private fun backToStudentChoiceEvent(activity: Activity): Boolean {
        // When a student picker is open, this page just closes without setting any result.
        if (AppPageRecord.isActivityExist(FlutterUSeclectStudentActivity::class.java)) {
            activity.finish()
        } else {
            //返回上一界面
            val ext = extra as? FlutterUSelectMineClassPageExtra
            val data = ext?.data
            val intent = Intent()
            intent.putExtra("data", data)
            // 9966 is not RESULT_OK, so parseResult returns null for it; a caller that wants the
            // original bean back must read the data extra itself.
            setResult(9966, intent)
            activity.finish()
        }
        return true
    }

    companion object {
        /**
         * Both overloads start this activity for a result under reqCode, and the bean may be null.
         */
        fun launch(context: Context, data: UMineClassBean?, reqCode: Int) {
            val ext = FlutterUSelectMineClassPageExtra(data)
            FlutterPageRoute.launchActivityForResult(
                context,
                FlutterUSelectMineClassActivity::class.java,
                ext,
                reqCode
            )
        }

        fun launch(fragment: Fragment, data: UMineClassBean?, reqCode: Int) {
            val ext = FlutterUSelectMineClassPageExtra(data)
            FlutterPageRoute.launchActivityForResult(
                fragment,
                FlutterUSelectMineClassActivity::class.java,
                ext,
                reqCode
            )
        }

        /**
         * Only RESULT_OK yields a bean. A code such as 9966, a missing extra or a
         * non-UMineClassBean extra all return null.
         */
        fun parseResult(resultCode: Int, data: Intent?): UMineClassBean? {
            if (resultCode == Activity.RESULT_OK) {
                return data?.getSerializableExtra("data") as? UMineClassBean
            }
            return null
        }
    }

    /**
     * Every call to this activity's finish plays the spec_act_enter and spec_act_exit animations.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.spec_act_enter, R.anim.spec_act_exit)
    }
}
