/*
 * Routes a logout request to the application object, and does nothing when the application context
 * is not a BaseApplication.
 */
package com.lorvavik.phone.commons.account

import android.content.Context
import com.lorvavik.phone.commons.BaseApplication

/**
 *  退出登录的入口
 */
object OKLogout {

    fun handleTokenInvalid(context: Context) {
        var application = context.applicationContext
        if (application is BaseApplication) {
            application.logout()
        }
    }

}
