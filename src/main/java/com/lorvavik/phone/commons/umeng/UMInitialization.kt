/*
 * Sets up the Umeng analytics and sharing SDKs in two phases, as called by the app's
 * initialization framework. preInit turns on SDK logging and registers the app key and channel
 * read from manifest meta-data. init repeats that lookup for full initialization, then registers
 * WeChat and QQ credentials, one shared file provider authority, a forced authorization prompt and
 * automatic page statistics. accept lets an InitializationVisitor dispatch on this concrete type.
 */
package com.lorvavik.phone.commons.umeng

import android.content.Context
import android.content.pm.PackageManager
import com.lorvavik.phone.commons.initialization.InitializationBehave
import com.lorvavik.phone.commons.initialization.InitializationVisitor
import com.tencent.tauth.Tencent
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.PlatformConfig
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareConfig

class UMInitialization : InitializationBehave.PreInit,InitializationBehave.Init{

    override fun preInit(context: Context) {
        UMConfigure.setLogEnabled(true)
        // Without GET_META_DATA the metaData bundle is not filled in, and getString gives null for
        // any missing key.
        val applicationInfo = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        UMConfigure.preInit(context, applicationInfo.metaData.getString("UMENG_APPKEY"), applicationInfo.metaData.getString("UMENG_CHANNEL"))
    }

    override fun init(context: Context) {
        // Built from the package name, so com.example.app gives com.example.app.fileProvider; both
        // WeChat and QQ use this one authority.
        val fileProvider = context.packageName+".fileProvider"
        val applicationInfo = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        // Uses the same meta-data key and channel as preInit, with the device type set to phone.
        UMConfigure.init(context, applicationInfo.metaData.getString("UMENG_APPKEY"), applicationInfo.metaData.getString("UMENG_CHANNEL"), UMConfigure.DEVICE_TYPE_PHONE, "")
        PlatformConfig.setWeixin(applicationInfo.metaData.getString("WEIXIN_APPKEY"), applicationInfo.metaData.getString("WEIXIN_APPSECRET"))
        // 微信分享时provider
        PlatformConfig.setWXFileProvider(fileProvider)
        PlatformConfig.setQQZone(applicationInfo.metaData.getString("QQ_APP_ID"), applicationInfo.metaData.getString("QQ_APPKEY"))
        //QQ分享的时时需要的provider
        PlatformConfig.setQQFileProvider(fileProvider)
        // U-share 获取用户信息时是否需要用户授权
        val shareConfig = UMShareConfig()
        // 默认U-share 获取用户信息时没有授权弹窗, 设置该参数后UM会强制弹出用户授权弹窗.
        shareConfig.isNeedAuthOnGetUserInfo(true)
        // 设置后该 shareConfig 会应用于所有的分享, 登录等需求.
        UMShareAPI.get(context).setShareConfig(shareConfig)
        // QQ需要，QQ不自动弹出权限弹窗
        Tencent.setIsPermissionGranted(true)
        // 开启页面自动化统计（AOP函数统计）
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
    }

    override fun accept(visitor: InitializationVisitor) {
        visitor.visit(this)
    }


}
