/*
 * Wraps one title-less spinner ProgressDialog with a fixed message; onStart shows it and onFinish
 * dismisses it, and each does nothing if the dialog is already in that state.
 */
package com.lorvavik.phone.person_center.utils

import android.app.Activity
import android.app.ProgressDialog
import android.view.Window

class LoadingDialog constructor(var activity: Activity){
    var dialog: ProgressDialog = ProgressDialog(activity).apply {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Touching outside the dialog leaves it open.
        setCanceledOnTouchOutside(false)
        setProgressStyle(ProgressDialog.STYLE_SPINNER)
        setMessage("请求网络中...")
    }
    fun onStart(){
        if (dialog.isShowing) {
            return
        }
        dialog.show()
    }
    fun onFinish(){
        if (dialog.isShowing){
            dialog.dismiss()
        }
    }
}
