/*
 * A static helper that hands the context and message straight to ToastCompat.customToast.
 */
package com.lorvavik.prepare.utils

import android.content.Context

import com.lorvavik.teacher.phone.widgets.library.toast.ToastCompat

class ToastUtil {
    companion object {
        fun toast(context: Context, msg: String) {
            ToastCompat.customToast(context, msg)
        }
    }
}
