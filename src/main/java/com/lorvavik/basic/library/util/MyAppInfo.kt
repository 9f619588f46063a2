/*
 * Reads the running app's package info through Util.application. Version code, name and label are
 * looked up once on first access and cached, while meta-data is fetched anew on each call.
 */
package com.lorvavik.basic.library.util

import android.content.pm.PackageManager

object MyAppInfo {

    val versionCode by lazy {
        Util.application.packageManager.getPackageInfo(Util.application.packageName, 0).versionCode
    }

    val versionName by lazy {
        Util.application.packageManager.getPackageInfo(Util.application.packageName, 0).versionName
    }

    val appName by lazy {
        Util.application.packageManager.getPackageInfo(Util.application.packageName, 0).applicationInfo.loadLabel(Util.application.packageManager)
    }

    /**
     * 当前app在AndroidManifest里配置的meta data
     */
    fun getManifestMetaData(key: String): String? {
        val metaData = Util.application.packageManager.getApplicationInfo(Util.application.packageName, PackageManager.GET_META_DATA).metaData
        // Null if the app declares no meta-data or the key has no string value.
        return metaData?.getString(key)
    }

}
