/*
 * Inflates the normal_dialog layout once per instance and shows it centered through DialogUtil;
 * show and dismiss check isShowing first, so a repeated call does nothing.
 */
package com.lorvavik.phone.person_center.utils

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import com.lorvavik.phone.commons.widgets.dialogutil.DialogUtil
import com.lorvavik.phone.person_center.R

class CommonDialog(var activity: Activity) {
    var view: View = LayoutInflater.from(activity).inflate(R.layout.normal_dialog,null)
    var dialogUtil = DialogUtil(activity,view, Gravity.CENTER)
    fun show(){
        if (!dialogUtil.isShowing){
            dialogUtil.show()
        }
    }
    fun dismiss(){
        if (dialogUtil.isShowing){
            dialogUtil.dismiss()
        }
    }
}
