/*
 * Remembers which environment a debug build targets, in its own SharedPreferences file. A
 * non-debug app always gets HostType.RELEASE; otherwise the saved value, or HostType.QA_DEV when
 * nothing is saved.
 */
package com.lorvavik.phone.commons.net.urls

import android.content.Context.MODE_PRIVATE
import android.content.SharedPreferences

import com.lorvavik.phone.commons.widgets.Ext
import com.lorvavik.phone.commons.widgets.dialogutil.isDebugApp

object HostTypeStorage {
    private val sp: SharedPreferences =
        Ext.application.getSharedPreferences("proje_mod", MODE_PRIVATE)

    fun current(): String {
            if (!isDebugApp()){
                return HostType.RELEASE
            }
            return sp.getString("type_", HostType.QA_DEV) ?: HostType.QA_DEV
    }

    fun save(t: String) {
        sp.edit().putString("type_", t).apply()
    }
}
