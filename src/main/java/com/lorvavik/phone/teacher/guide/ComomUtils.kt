/*
 * Converts between dp and px, reads the app's version code, and stores ints in a private
 * SharedPreferences file named by FILE_NAME. checkIsNewVersion compares the stored
 * OKAY_VERSION_CODE value with the current version code. dip2px(Int) reads density from
 * Ext.application, so it needs no Context.
 */
package com.lorvavik.phone.teacher.guide

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import com.lorvavik.phone.commons.widgets.Ext

object ComomUtils {
    const val FILE_NAME = "OKAY_TEACHER";

    /**
     * okay版本号
     */
    const val OKAY_VERSION_CODE = "okay_version_code";

    fun dip2px(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 rounds positive values to nearest. Negative values truncate toward zero
        // instead, so -64dp at density 3 gives -191, not -192.
        return (dpValue * scale + 0.5f).toInt()
    }

    fun dip2px(dpValue: Int): Int {
        val scale = Ext.application.resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    fun px2dip(context: Context, pxValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        return (pxValue / scale + 0.5f).toInt()
    }

    /**
     * 得到版本号
     */
    fun getVersionCode(): Int {
        // 0 is returned when the package lookup throws NameNotFoundException.
        var versionCode = 0;
        try {
            val packInfo: PackageInfo =
                Ext.application.packageManager.getPackageInfo(Ext.application.packageName, 0)
            versionCode = packInfo.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return versionCode
    }

    /**
     * 把不易丢失的int型数据放入sharepreference永久存储
     *
     * @param context 上下文
     * @return true表示存储成功，false存储失败
     */
    fun putSharePersistentInt(context: Context, key: String, value: Int): Boolean {
        val sp: SharedPreferences = context.getSharedPreferences(
            FILE_NAME,
            Context.MODE_PRIVATE
        )
        // commit writes synchronously and reports whether the write succeeded.
        return sp.edit().putInt(key, value).commit()
    }

    /**
     * 从sharepreference中取得永久存储的int型数据
     *
     * @param context 上下文
     * @return 返回对应的数据，默认位0
     */
    fun getSharePersistentInt(context: Context, key: String): Int {
        val sp: SharedPreferences = context.getSharedPreferences(
            FILE_NAME,
            Context.MODE_PRIVATE
        )
        // A missing key reads as 0.
        return sp.getInt(key, 0)
    }

    /**
     * 检查版本号是否为新版本号
     */
    fun checkIsNewVersion(context: Context): Boolean {
        val registerOkay = OKAY_VERSION_CODE;
        val oldCode: Int = getSharePersistentInt(context, registerOkay)
        val nowCode = getVersionCode()
        // Nothing here stores the current code, so the result stays true until OKAY_VERSION_CODE
        // is written with getVersionCode. With nothing stored, any nonzero version counts as new.
        return nowCode != oldCode
    }
}
