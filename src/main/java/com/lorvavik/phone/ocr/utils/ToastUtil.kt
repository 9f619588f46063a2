/*
 * Forwards a message to ToastCompat.customToast, so callers show toasts through one companion
 * function.
 */
package com.lorvavik.phone.ocr.utils

import android.content.Context

import com.lorvavik.teacher.phone.widgets.library.toast.ToastCompat

class ToastUtil{

    companion object{
        fun toast(context: Context, msg: String) {
            ToastCompat.customToast(context, msg)
        }
    }
}
