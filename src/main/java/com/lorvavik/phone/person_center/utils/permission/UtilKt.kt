/*
 * Reports whether the app currently holds permission p, checked against the application context
 * from Ext, so no Activity is needed.
 */
@file:JvmName("UtilKt")

package com.lorvavik.phone.person_center.utils.permission

import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import com.lorvavik.phone.commons.widgets.Ext

fun permissionGranted(p: String) =
    ActivityCompat.checkSelfPermission(
        Ext.getApplication(),
        p
    ) == PackageManager.PERMISSION_GRANTED
