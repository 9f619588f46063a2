/*
 * Shows a custom toast through ToastCompat with the given context and message.
 */
package com.lorvavik.phone.person_center.utils

import android.content.Context
import com.lorvavik.teacher.phone.widgets.library.toast.ToastCompat

class ToastUtil {
    companion object {
        fun toast(context: Context, msg: String) {
            ToastCompat.customToast(context, msg)
        }
    }
}
