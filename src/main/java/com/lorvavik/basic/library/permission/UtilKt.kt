/*
 * Checks one permission against the application context; true only when PERMISSION_GRANTED.
 */
@file:JvmName("UtilKt")

package com.lorvavik.basic.library.permission

import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import com.lorvavik.basic.library.util.Util

fun permissionGranted(p: String) = (ActivityCompat.checkSelfPermission(Util.application, p) == PackageManager.PERMISSION_GRANTED)
