/*
 * Resolves the app, upgrade and H5 hosts at the moment of each call. A non-debug app always gets
 * the OriginUrls.RELEASE values. In a debug app the environment comes from
 * HostTypeStorage.current(), and for the four editable environments a local override from
 * LocalUrls wins over the OriginUrls default; with "qa_hotfix" stored and no saved domain,
 * getApp_domain returns OriginUrls.QA_HOTFIX.getApp_domain(). A change saved in the settings
 * screen shows on the next call.
 */
package com.lorvavik.phone.commons.net.urls

import androidx.annotation.Keep

import com.lorvavik.phone.commons.widgets.dialogutil.isDebugApp

@Keep
object OKUrls {

    /** Kotlin callers read these as properties, beside the getters. */
    val app_domain: String @JvmName("app_domain") get() = getApp_domain()
    val h5_domain: String @JvmName("h5_domain") get() = getH5_domain()

    fun getApp_domain():String{
        if (!isDebugApp()){
            return OriginUrls.RELEASE.getApp_domain()
        }
        val t =HostTypeStorage.current()
        return  if (t == HostType.DEV){
            LocalUrls.DEV.getApp_domain() ?: OriginUrls.DEV.getApp_domain()
        }else if (t == HostType.QA_DEV){
            LocalUrls.QA_DEV.getApp_domain() ?: OriginUrls.QA_DEV.getApp_domain()
        }else if (t == HostType.QA_HOTFIX){
            LocalUrls.QA_HOTFIX.getApp_domain() ?: OriginUrls.QA_HOTFIX.getApp_domain()
        }else if (t == HostType.QA_YACE){
            LocalUrls.QA_YACE.getApp_domain() ?: OriginUrls.QA_YACE.getApp_domain()
        }else{
            // Any other stored value, including HostType.RELEASE saved in a debug build, gets the
            // QA_DEV default and skips local overrides.
            OriginUrls.QA_DEV.getApp_domain()
        }
    }

    fun getUpgrade_domain():String{
        if (!isDebugApp()){
            return OriginUrls.RELEASE.getUpgrade_domain()
        }
        val t =HostTypeStorage.current()
        return  if (t == HostType.DEV){
            LocalUrls.DEV.getUpgrade_domain() ?: OriginUrls.DEV.getUpgrade_domain()
        }else if (t == HostType.QA_DEV){
            LocalUrls.QA_DEV.getUpgrade_domain() ?: OriginUrls.QA_DEV.getUpgrade_domain()
        }else if (t == HostType.QA_HOTFIX){
            LocalUrls.QA_HOTFIX.getUpgrade_domain() ?: OriginUrls.QA_HOTFIX.getUpgrade_domain()
        }else if (t == HostType.QA_YACE){
            LocalUrls.QA_YACE.getUpgrade_domain() ?: OriginUrls.QA_YACE.getUpgrade_domain()
        }else{
            OriginUrls.QA_DEV.getUpgrade_domain()
        }
    }

    fun getH5_domain():String{
        if (!isDebugApp()){
            return OriginUrls.RELEASE.getH5_domain()
        }
        val t =HostTypeStorage.current()
        return  if (t == HostType.DEV){
            LocalUrls.DEV.getH5_domain() ?: OriginUrls.DEV.getH5_domain()
        }else if (t == HostType.QA_DEV){
            LocalUrls.QA_DEV.getH5_domain() ?: OriginUrls.QA_DEV.getH5_domain()
        }else if (t == HostType.QA_HOTFIX){
            LocalUrls.QA_HOTFIX.getH5_domain() ?: OriginUrls.QA_HOTFIX.getH5_domain()
        }else if (t == HostType.QA_YACE){
            LocalUrls.QA_YACE.getH5_domain() ?: OriginUrls.QA_YACE.getH5_domain()
        }else{
            OriginUrls.QA_DEV.getH5_domain()
        }
    }


}
