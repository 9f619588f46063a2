/*
 * Hosts the Flutter student picker and answers its method-channel calls. It hands the Flutter page
 * the student passed in at launch, stores the chosen student as the activity result, and opens the
 * class or group pickers. The class and group beans live in companion fields: the launch overloads
 * set them, the jump handlers read them, and onDestroy clears them. Callers start the picker with
 * launch and read the chosen student with parseResult.
 */
package com.lorvavik.prepare.magicmirror

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.fragment.app.Fragment

import com.alibaba.fastjson.JSON
import com.lorvavik.phone.commons.flutter.BaseFlutterActivity
import com.lorvavik.prepare.magicmirror.bean.UMineClassBean
import com.lorvavik.prepare.magicmirror.bean.UMineGoupBean
import com.lorvavik.prepare.magicmirror.bean.UStudentBean

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import org.json.JSONObject

class FlutterUSeclectStudentActivity: BaseFlutterActivity() {
    /**
     * Known methods return true, and any other method goes to the base class. The update and jump
     * branches reply null to Flutter after their work is done.
     */
    override fun handleFlutterInvoke(route: String, activity: Activity, call: MethodCall, result: MethodChannel.Result, channel: MethodChannel): Boolean {
        when(call.method){
            "getDictParm"->{
                return getSelectedUStudent(result)
            }
            "updateSelectedUSingleStudent"->{
                return returnResult(call).also { result.success(null) }
            }
            "jumpMineGoupclass"->{
                return jumpMineGoupclass(activity).also { result.success(null) }
            }
            "jumpMineWorkclass"->{
                return jumpMineWorkclass(activity).also { result.success(null) }
            }
            "jumpMineStudyclass"->{
                return jumpMineStudyclass(activity).also { result.success(null) }
            }
        }
        return super.handleFlutterInvoke(route, activity, call, result, channel)
    }

    private fun getSelectedUStudent(result: MethodChannel.Result):Boolean{
        // Sends the launch extra's student as a JSON string under the key uStudent; a missing
        // extra or one of another type serialises a plain Any() instead.
        val ext = extra
        result.success(
            mapOf("uStudent" to JSON.toJSON(
                (ext as? FlutterUSelectStudentPageExtra)?.data ?: Any()
            ).toString())
        )
        return true
    }

    private fun returnResult(call: MethodCall):Boolean{
        // The argument map is turned into JSON and then parsed as a UStudentBean. Parse errors are
        // printed and swallowed, so no result is set but Flutter still gets a success reply.
        try {
            val uStudentBean = JSON.parseObject(
                JSONObject(call.arguments as Map<*, *>).toString(),
                UStudentBean::class.java
            )
            uStudentBean?.also {
                val i = Intent()
                i.putExtra("data", it)
                setResult(Activity.RESULT_OK, i)
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
        return true
    }

    private fun jumpMineWorkclass(activity:Activity):Boolean{
        // The stored class bean is reused only when it is already a work class; otherwise a fresh
        // bean of that type is sent.
        if(classBean?.type=="CLASS_WORK"){
            FlutterUSelectMineClassActivity.launch(activity,classBean?.apply { type="CLASS_WORK" },9977)
        }else {
            FlutterUSelectMineClassActivity.launch(activity,UMineClassBean().apply { type="CLASS_WORK" },9977)
        }
        return true
    }

    private fun jumpMineStudyclass(activity:Activity):Boolean{
        if(classBean?.type=="CLASS_STUDY"){
            FlutterUSelectMineClassActivity.launch(activity,classBean?.apply { type="CLASS_STUDY" },9977)
        }else {
            FlutterUSelectMineClassActivity.launch(activity,UMineClassBean().apply { type="CLASS_STUDY" },9977)
        }
        return true
    }
    private fun jumpMineGoupclass(activity:Activity):Boolean{
        // Creates an empty group bean the first time and keeps it, so later calls reuse the same
        // bean.
        groupBean= groupBean ?: UMineGoupBean()
        FlutterUSelectMineGroupActivity.launch(activity, groupBean,9977)
        return true
    }

    /**
     * Clears the shared beans so a later launch does not pick up old selections.
     */
    override fun onDestroy() {
        super.onDestroy()
        classBean=null
        groupBean=null
    }
    companion object{
        /**
         * These fields are shared by every instance and are set by the bean-taking launch
         * overloads before the activity starts.
         */
        var classBean:UMineClassBean? = null
        var groupBean:UMineGoupBean? = null
        fun launch(context: Context, data: UStudentBean?, reqCode:Int){
            val intent = Intent(context, FlutterUSeclectStudentActivity::class.java)
            val extra = FlutterUSelectStudentPageExtra(data)
            intent.putExtra("f_ext", extra)
            // A result needs startActivityForResult, which only an Activity context has, so any
            // other context throws IllegalArgumentException.
            if (context is Activity) {
                context.startActivityForResult(intent, reqCode)
            } else {
                throw IllegalArgumentException("调用startActivityForResult时，context必须为Activity，当前：$context")
            }
        }
        /**
         * This overload and the one above leave classBean and groupBean as they already are.
         */
        fun launch(fragment: Fragment, data: UStudentBean?, reqCode:Int){
            val intent = Intent(fragment.context, FlutterUSeclectStudentActivity::class.java)
            val extra = FlutterUSelectStudentPageExtra(data)
            intent.putExtra("f_ext", extra)
            fragment.startActivityForResult(intent, reqCode)
        }
        fun launch(fragment: Fragment, data: UStudentBean?,
                   bean:UMineClassBean,
                   reqCode:Int){
            classBean = bean
            val intent = Intent(fragment.context, FlutterUSeclectStudentActivity::class.java)
            val extra = FlutterUSelectStudentPageExtra(data)
            intent.putExtra("f_ext", extra)
            fragment.startActivityForResult(intent, reqCode)
        }
        fun launch(fragment: Fragment, data: UStudentBean?,
                   bean:UMineGoupBean,
                   reqCode:Int){
            groupBean = bean
            val intent = Intent(fragment.context, FlutterUSeclectStudentActivity::class.java)
            val extra = FlutterUSelectStudentPageExtra(data)
            intent.putExtra("f_ext", extra)
            fragment.startActivityForResult(intent, reqCode)
        }

        /**
         * Returns null unless resultCode is RESULT_OK and the data extra is a UStudentBean.
         */
        fun parseResult(resultCode: Int, intent: Intent?): UStudentBean? {
            var uStudentBean: UStudentBean? = null
            if (resultCode == Activity.RESULT_OK && intent?.getSerializableExtra("data") is UStudentBean) {
                uStudentBean = (intent.getSerializableExtra("data")) as UStudentBean
            }
            return uStudentBean
        }
    }
}
