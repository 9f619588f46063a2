/*
 * Toasts a message through the application context, falling back to a fixed network text when the
 * message is null.
 */
package com.lorvavik.phone.person_center.utils

import android.content.Context
import com.lorvavik.phone.commons.widgets.Ext

fun toastOnNetworkError(msg: String?) {
    ToastUtil.toast(Ext.getApplication(), msg?:"网络不给力")
}

/**
 * Without this name, both functions would compile to the same JVM static signature.
 */
@JvmName("toastOnNetworkErrorExt")
fun String?.toastOnNetworkError() = toastOnNetworkError(this)
