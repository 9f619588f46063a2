/*
 * Reports device connectivity to callers that pass a Context, and can also fetch the application
 * Context itself by reflection into the platform's ActivityThread. isNetWork answers whether an
 * active network is available and returns false for a null context or a missing service.
 * getNetworkType labels the active network as wifi or as a coarse mobile generation string from
 * NetworkType. No state is kept between calls.
 */
package com.lorvavik.phone.commons.net.utils

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.telephony.TelephonyManager

object NetworkUtils {

    object NetworkType {
        val UNKNOWN = "unknown"
        val NET_2G = "2G"
        val NET_3G = "3G"
        val NET_4G = "4G"
        val WIFI = "wifi"
    }

    /**
     * Loads the hidden ActivityThread class, calls its static currentActivityThread with a null
     * receiver, then calls getApplication on that instance; any reflection failure, or a null
     * application failing the cast, is thrown to the caller.
     */
    fun getApplication(): Context {
        val classLoader = Context::class.java.classLoader
        val activityThread = classLoader.loadClass("android.app.ActivityThread")
        val currentActivityThreadMethod =activityThread.getDeclaredMethod("currentActivityThread")
        val currentActivityThread = currentActivityThreadMethod.invoke(null)
        val getApplicationMethod = activityThread.getDeclaredMethod("getApplication")
        val application = getApplicationMethod.invoke(currentActivityThread) as Application
        return application.applicationContext
    }

    /**
     * 检测当前网络是否可用
     *
     * @param context
     * @return boolean
     */
    fun isNetWork(context: Context?): Boolean {
        var isNetWork = false
        if (context != null) {
            val connectMgr = context.getSystemService(Context.CONNECTIVITY_SERVICE)
            // The type check makes the method return false rather than throw when the service is
            // absent or of another type.
            val manager = if (connectMgr is ConnectivityManager) connectMgr else null
            val mNetworkInfo = manager?.activeNetworkInfo
            if (mNetworkInfo != null) {
                isNetWork = mNetworkInfo.isAvailable
            }
        }
        return isNetWork
    }

    fun getNetworkType(context: Context): String {
        var netType = NetworkType.UNKNOWN
        // Unlike isNetWork, this cast throws if the service is missing; when there is no active
        // network the result stays unknown.
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = manager.activeNetworkInfo
        if (networkInfo != null) {
            var nType = networkInfo.type
            if (nType == ConnectivityManager.TYPE_WIFI) {
                netType = NetworkType.WIFI
            } else {
                val telephonyManager =
                    context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                // For any active network that is not wifi, the radio type from TelephonyManager
                // decides the label, so a radio type of NETWORK_TYPE_UNKNOWN also falls to the
                // else branch and is reported as 3G.
                nType = telephonyManager.networkType
                when (nType) {
                    TelephonyManager.NETWORK_TYPE_GPRS,
                    TelephonyManager.NETWORK_TYPE_EDGE,
                    TelephonyManager.NETWORK_TYPE_CDMA,
                    TelephonyManager.NETWORK_TYPE_1xRTT,
                    TelephonyManager.NETWORK_TYPE_IDEN -> netType = NetworkType.NET_2G
                    TelephonyManager.NETWORK_TYPE_LTE -> netType = NetworkType.NET_4G
                    // any other mobile type counts as 3G
                    else -> netType = NetworkType.NET_3G
                }
            }
        }
        return netType
    }
}
