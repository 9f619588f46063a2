/*
 * Runs displayFile only once the external-storage write permission is held. When the permission is
 * missing, it stores the file path in a pending request and asks the system for the permission.
 * The activity must pass the system's answer to onRequestPermissionsResult, which either grants
 * that pending request or reports a denial.
 */
@file:JvmName("ReadDocumentActivityPermissionsDispatcher")

package com.lorvavik.prepare.detail

import android.app.Activity
import android.content.Context

import androidx.core.app.ActivityCompat

import java.util.Arrays

import permissions.dispatcher.GrantableRequest
import permissions.dispatcher.PermissionUtils

internal const val REQUEST_DISPLAYFILE = 0

internal val PERMISSION_DISPLAYFILE = arrayOf("android.permission.WRITE_EXTERNAL_STORAGE")

/**
 * Only one pending request is held, and it is shared by every activity instance; a second call
 * made before the answer arrives replaces the first.
 */
private var PENDING_DISPLAYFILE: GrantableRequest? = null

fun ReadDocumentActivity.displayFileWithPermissionCheck(filePath: String) {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_DISPLAYFILE)) {
        displayFile(filePath)
    } else {
        PENDING_DISPLAYFILE =
            ReadDocumentActivityDisplayFilePermissionRequest(this, filePath)
        ActivityCompat.requestPermissions(this, PERMISSION_DISPLAYFILE, REQUEST_DISPLAYFILE)
    }
}

fun ReadDocumentActivity.onRequestPermissionsResult(
    requestCode: Int,
    grantResults: IntArray
) {
    when (requestCode) {
        REQUEST_DISPLAYFILE -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                PENDING_DISPLAYFILE?.grant()
            } else {
                // After a denial, no rationale to show is treated as never-ask-again, while a
                // rationale to show counts as an ordinary denial.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(
                        this,
                        *PERMISSION_DISPLAYFILE
                    )
                ) {
                    onReadWriteNeverAskAgain()
                } else {
                    onReadWriteDenied()
                }
            }
            // Cleared after every outcome so a later result cannot run the stored request again.
            PENDING_DISPLAYFILE = null
        }
    }
}
