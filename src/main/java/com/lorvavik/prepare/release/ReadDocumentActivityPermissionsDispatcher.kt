/*
 * Gates displayFile behind the write-storage permission. The check either shows the file at once,
 * or stores a pending request and asks the system. The result handler then grants that request or
 * reports the denial.
 */
package com.lorvavik.prepare.release

import android.support.v4.app.ActivityCompat
import permissions.dispatcher.GrantableRequest
import permissions.dispatcher.PermissionUtils

internal val PERMISSION_DISPLAYFILE = arrayOf("android.permission.WRITE_EXTERNAL_STORAGE")

internal const val REQUEST_DISPLAYFILE = 0

/**
 * This value is shared across calls. A new check overwrites any earlier pending request, and the
 * value is cleared after each REQUEST_DISPLAYFILE result.
 */
private var PENDING_DISPLAYFILE: GrantableRequest? = null

fun ReadDocumentActivity.displayFileWithPermissionCheck(filePath: String) {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_DISPLAYFILE)) {
        displayFile(filePath)
    } else {
        PENDING_DISPLAYFILE = ReadDocumentActivityDisplayFilePermissionRequest(this, filePath)
        ActivityCompat.requestPermissions(this, PERMISSION_DISPLAYFILE, REQUEST_DISPLAYFILE)
    }
}

fun ReadDocumentActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_DISPLAYFILE -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                PENDING_DISPLAYFILE?.grant()
            } else {
                // If no rationale is shown after a denial, the user chose not to be asked again.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_DISPLAYFILE)) {
                    onReadWriteNeverAskAgain()
                } else {
                    onReadWriteDenied()
                }
            }
            PENDING_DISPLAYFILE = null
        }
    }
}
