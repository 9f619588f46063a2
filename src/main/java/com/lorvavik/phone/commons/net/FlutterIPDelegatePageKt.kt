/*
 * Stores the delegate IP and port as strings in a private SharedPreferences file. Saves use apply,
 * so they are written asynchronously. Reads return null until a value has been saved.
 */
package com.lorvavik.phone.commons.net

import android.content.Context
import com.lorvavik.phone.commons.widgets.Ext

private val sp = Ext.application.getSharedPreferences("flutter_delegate", Context.MODE_PRIVATE)

internal fun saveIPInternal(ip:String) {
    sp.edit().putString("ip", ip).apply()
}

internal fun savePortInternal(port:String) {
    sp.edit().putString("port", port).apply()
}

internal fun getIPInternal(): String? {
    return sp.getString("ip", null)
}

internal fun getPortInternal(): String? {
    return sp.getString("port", null)
}
