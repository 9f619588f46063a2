/*
 * Follows the same launch and result flow as the K selection page, but for a UItem. The starting
 * item travels in a FlutterUSelectListPageExtra under "f_ext". Flutter reads it with "getDictParm"
 * under the key "uRecord" and returns a choice with "updateSelectedU". The choice is stored as the
 * RESULT_OK result under the "data" extra, and parseResult reads it back from there.
 */
package com.lorvavik.prepare.catalog.view

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.fragment.app.Fragment

import com.alibaba.fastjson.JSON
import com.lorvavik.phone.commons.flutter.BaseFlutterActivity
import com.lorvavik.phone.commons.flutter.OKFlutterPageExtra
import com.lorvavik.prepare.catalog.beans.UItem

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import java.io.Serializable

import org.json.JSONObject

class FlutterUSelectListActivity : BaseFlutterActivity() {

    companion object {
        fun launch(
            context: Context,
            data: UItem?,
            reqCode: Int
        ) {
            val extra = FlutterUSelectListPageExtra(data)
            val intent = Intent(context, FlutterUSelectListActivity::class.java)
            // Any non-Activity context ends in the exception below, because startActivityForResult
            // requires an Activity.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            intent.putExtra("f_ext", extra as Serializable)
            if (context !is Activity) {
                throw IllegalArgumentException("调用startActivityForResult时，context必须为Activity，当前：$context")
            }
            context.startActivityForResult(intent, reqCode)
        }

        fun launch(fragment: Fragment, data: UItem?, reqCode: Int) {
            val extra = FlutterUSelectListPageExtra(data)
            val intent = Intent(fragment.context, FlutterUSelectListActivity::class.java)
            intent.putExtra("f_ext", extra as Serializable)
            fragment.startActivityForResult(intent, reqCode)
        }

        inline fun parseResult(
            resultCode: Int, data: Intent?
        ): UItem? {
            // The "data" key must match the one returnResult uses when it sets the result.
            val selected = data?.getSerializableExtra("data")
            return if (resultCode == Activity.RESULT_OK && selected is UItem) {
                selected
            } else null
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
                return getSelectedU(result)
            }
            "updateSelectedU" -> {
                // Acknowledges the Flutter call with null whether or not a UItem could be parsed.
                return returnResult(call).also { result.success(null) }
            }
        }
        return super.handleFlutterInvoke(route, activity, call, result, channel)
    }

    private fun getSelectedU(
        result: MethodChannel.Result
    ): Boolean {
        val extra: OKFlutterPageExtra? = getExtra()
        val data: UItem? = (extra as? FlutterUSelectListPageExtra)?.data
        // Unlike the K page, a missing UItem is serialized from a bare Any(), so Flutter always
        // gets a map, holding an empty JSON object instead of null.
        result.success(mapOf("uRecord" to JSON.toJSON(data ?: Any()).toString()))
        return true
    }

    private fun returnResult(
        call: MethodCall
    ): Boolean {
        try {
            val arguments = call.arguments as Map<*, *>
            val json = JSONObject(arguments);
            // A map that cannot be cast or bound throws here and is caught below, so the previous
            // result stays in place.
            val data = JSON.parseObject(json.toString(), UItem::class.java)
            data?.let {
                val intent = Intent()
                intent.putExtra("data", it as Serializable)
                setResult(Activity.RESULT_OK, intent)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        // The call is always reported as handled.
        return true
    }
}
