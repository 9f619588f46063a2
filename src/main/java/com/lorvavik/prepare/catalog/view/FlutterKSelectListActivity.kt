/*
 * Hosts a Flutter page for choosing a catalog record and returns the choice as an Activity result.
 * launch stores the last selection in a FlutterKSelectListPageExtra under the "f_ext" extra. When
 * Flutter calls "getDictParm", the page reads that record back through getExtra and gets it as a
 * JSON string under "kRecord". When Flutter calls "updateSelectedKRecord", its argument map
 * becomes a LastSelectedCatalogBean, which is set as the RESULT_OK result under
 * CatalogActivity.CATALOG for parseResult to extract. All other method calls fall through to
 * BaseFlutterActivity.
 */
package com.lorvavik.prepare.catalog.view

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.fragment.app.Fragment

import com.alibaba.fastjson.JSON
import com.lorvavik.phone.commons.flutter.BaseFlutterActivity
import com.lorvavik.phone.commons.flutter.OKFlutterPageExtra
import com.lorvavik.prepare.beans.LastSelectedCatalogBean

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import java.io.Serializable

import org.json.JSONObject

class FlutterKSelectListActivity : BaseFlutterActivity() {

    companion object {
        fun launch(
            context: Context,
            data: LastSelectedCatalogBean?,
            reqCode: Int
        ) {
            val extra = FlutterKSelectListPageExtra(data)
            val intent = Intent(context, FlutterKSelectListActivity::class.java)
            // A non-Activity context still ends in the IllegalArgumentException below, because
            // startActivityForResult needs an Activity; passing that check also smart-casts
            // context for the final call.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            intent.putExtra("f_ext", extra as Serializable)
            if (context !is Activity) {
                throw IllegalArgumentException("调用startActivityForResult时，context必须为Activity，当前：$context")
            }
            context.startActivityForResult(intent, reqCode)
        }

        /**
         * Fragment variant: the result is delivered to the fragment's onActivityResult with the
         * same reqCode.
         */
        fun launch(fragment: Fragment, data: LastSelectedCatalogBean?, reqCode: Int) {
            val extra = FlutterKSelectListPageExtra(data)
            val intent = Intent(fragment.context, FlutterKSelectListActivity::class.java)
            intent.putExtra("f_ext", extra as Serializable)
            fragment.startActivityForResult(intent, reqCode)
        }

        /**
         * Returns the record only for RESULT_OK with a LastSelectedCatalogBean extra; a cancelled
         * result, a null intent or an extra of another type all give null.
         */
        inline fun parseResult(
            resultCode: Int, data: Intent?
        ): LastSelectedCatalogBean? {
            val selected = data?.getSerializableExtra(CatalogActivity.CATALOG)
            return if (resultCode == Activity.RESULT_OK && selected is LastSelectedCatalogBean) {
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
                return getSelectedKRecord(call, result)
            }
            "updateSelectedKRecord" -> {
                // Sends null back to Flutter after returnResult, so the Dart call completes even
                // when parsing failed.
                return returnResult(call).also { result.success(null) }
            }
        }
        return super.handleFlutterInvoke(route, activity, call, result, channel)
    }

    private fun getSelectedKRecord(
        call: MethodCall,
        result: MethodChannel.Result
    ): Boolean {
        val extra: OKFlutterPageExtra? = getExtra()
        val data: LastSelectedCatalogBean? = (extra as? FlutterKSelectListPageExtra)?.data
        // When a record exists, fastjson serializes it into a string; otherwise Flutter receives
        // null instead of a map.
        data?.let {
            result.success(mapOf("kRecord" to JSON.toJSON(data).toString()))
            return true
        }
        result.success(null)
        return true
    }

    private fun returnResult(
        call: MethodCall
    ): Boolean {
        try {
            // A non-map argument throws ClassCastException, which is caught below, so no result is
            // set and the caller sees the default cancelled result.
            val arguments = call.arguments as Map<*, *>
            val json = JSONObject(arguments);
            // Converts the map to a JSON string through org.json so that fastjson can bind it to
            // LastSelectedCatalogBean.
            val data = JSON.parseObject(json.toString(), LastSelectedCatalogBean::class.java)
            data?.let {
                val intent = Intent()
                intent.putExtra(CatalogActivity.CATALOG, it as Serializable)
                // setResult only records the result, and a later call overwrites it; this code
                // does not finish the activity.
                setResult(Activity.RESULT_OK, intent)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        // Reports the call as handled even after an exception.
        return true
    }
}
