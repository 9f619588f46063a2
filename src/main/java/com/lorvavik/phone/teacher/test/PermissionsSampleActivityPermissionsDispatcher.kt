/*
 * Routes the activity's camera and contacts actions through a runtime-permission check. Each
 * WithPermissionCheck extension runs the action at once when every listed permission is held. If
 * the system says a rationale should be shown, it passes a PermissionRequest object to the
 * activity's rationale method. Otherwise it asks the system directly. The request code sent with
 * requestPermissions is what onRequestPermissionsResult switches on, so each code must be unique
 * and must match between request and handler.
 */
@file:JvmName("PermissionsSampleActivityPermissionsDispatcher")

package com.lorvavik.phone.teacher.test

import android.Manifest
import androidx.core.app.ActivityCompat
import java.lang.ref.WeakReference
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.PermissionUtils

/**
 * Request code 0, the key for the camera branch in onRequestPermissionsResult.
 */
private const val REQUEST_SHOWCAMERA = 0

private val PERMISSION_SHOWCAMERA = arrayOf(Manifest.permission.CAMERA)

/**
 * Order matters: the granted check comes first, so the rationale is offered only when the
 * permission is actually missing.
 */
fun PermissionsSampleActivity.showCameraWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_SHOWCAMERA)) {
        showCamera()
    } else if (PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_SHOWCAMERA)) {
        // The activity decides what to show; the user's answer then arrives through proceed or
        // cancel on this object.
        showRationaleForCamera(PermissionsSampleActivityShowCameraPermissionRequest(this))
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_SHOWCAMERA, REQUEST_SHOWCAMERA)
    }
}

private class PermissionsSampleActivityShowCameraPermissionRequest(target: PermissionsSampleActivity) : PermissionRequest {
    /**
     * Held weakly so a pending rationale does not keep the activity alive; once it is collected,
     * get() returns null and both callbacks do nothing.
     */
    private val weakTarget: WeakReference<PermissionsSampleActivity> = WeakReference(target)

    override fun proceed() {
        weakTarget.get()?.run {
            // Reuses the same request code, so the answer lands in the camera branch of
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, PERMISSION_SHOWCAMERA, REQUEST_SHOWCAMERA)

        }
    }

    override fun cancel() {
        weakTarget.get()?.run {
            // Cancelling the rationale is reported through the same callback as a plain denial.
            onCameraDenied()
        }
    }
}

/**
 * Must differ from REQUEST_SHOWCAMERA (0), or results would reach the wrong branch.
 */
private var REQUEST_SHOWCONTACTS = 1

/**
 * Both permissions are checked together: the action runs only when all of them are held.
 */
private val PERMISSION_SHOWCONTACTS = arrayOf(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)

fun PermissionsSampleActivity.showContactsWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_SHOWCONTACTS)) {
        showContacts()
    } else if (PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_SHOWCONTACTS)) {
        showRationaleForContacts(PermissionsSampleActivityShowContactsPermissionRequest(this))
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_SHOWCONTACTS, REQUEST_SHOWCONTACTS)
    }
}

private class PermissionsSampleActivityShowContactsPermissionRequest(target: PermissionsSampleActivity) : PermissionRequest {
    private val weakTarget: WeakReference<PermissionsSampleActivity> = WeakReference(target)

    override fun proceed() {
        weakTarget.get()?.run {
            ActivityCompat.requestPermissions(this, PERMISSION_SHOWCONTACTS, REQUEST_SHOWCONTACTS)

        }
    }

    override fun cancel() {
        weakTarget.get()?.run {
            onContactsDenied()
        }
    }
}

// CHECKSTYLE:OFF
fun PermissionsSampleActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    // A request code matching neither constant is ignored.
    when (requestCode) {
        REQUEST_SHOWCAMERA -> {
            // Succeeds only if every grant result is granted, so denying one of the two contacts
            // permissions counts as a denial.
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                showCamera()
            } else {
                // After a denial, no rationale means the user chose not to be asked again, which
                // gets its own callback.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_SHOWCAMERA)) {
                    onCameraNeverAskAgain()
                } else {
                    onCameraDenied()
                }
            }
        }
        REQUEST_SHOWCONTACTS -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                showContacts()
            } else {
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_SHOWCONTACTS)) {
                    onContactsNeverAskAgain()
                } else {
                    onContactsDenied()
                }
            }
        }
    }
}
// CHECKSTYLE:ON
