package com.lorvavik.prepare.release.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

object IntentUtils {

    /**
     * Opens the system settings page of this app, where the user can grant a permission that was
     * refused for good.
     */
    fun toSetting(context: Context) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
        context.startActivity(intent)
    }
}
