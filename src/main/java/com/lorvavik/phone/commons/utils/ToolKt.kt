/*
 * Phone-call and Chinese-character helpers. callCustomerService reads the number from a string
 * resource and passes it to callPhone.
 */
@file:JvmName("ToolKt")

package com.lorvavik.phone.commons.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.lorvavik.phone.commons.R
import com.lorvavik.phone.commons.widgets.Ext

/**
 * 一键拨打电话
 */
fun callPhone(context: Context, tel: String): Boolean {
    try {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("tel:$tel"))
        // FLAG_ACTIVITY_NEW_TASK is required when the context is not an Activity, such as the
        // application context used by callCustomerService.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    } catch (e: Throwable) {
        // Any failure, such as no activity handling the tel: URI, is reported as false rather than
        // thrown.
        return false
    }

    return true
}

/**
 * 拨打客服电话
 */
fun callCustomerService() {
    val c: Context = Ext.getApplication()
    var tcs = Ext.getApplication().getString(R.string.telephone_customer_service)
    // Hyphens are stripped, so a value like 12-34 becomes 1234.
    tcs = tcs.replace("-", "")
    com.lorvavik.phone.commons.utils.callPhone(c, tcs)
}



/**
 * 是否纯中文
 * @return
 */
fun String.onlyChinese(): Boolean {
    val len = this.length
    for (i in 0 until len) {
        // Accepts only U+4E00 up to but not including U+9FA5. An empty string returns true, and
        // characters outside the BMP arrive as surrogates and fail.
        if ('\u4E00' > this[i] || this[i] >= '\u9FA5') {
            return false
        }
    }
    return true
}
