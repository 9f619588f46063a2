/*
 * Holds a pending request to show a file once storage permission is granted, so that the grant,
 * retry or cancel callbacks can act on the activity later.
 */
package com.lorvavik.prepare.release

import android.support.v4.app.ActivityCompat
import java.lang.ref.WeakReference

internal class ReadDocumentActivityDisplayFilePermissionRequest(target: ReadDocumentActivity, private val filePath:String)  : permissions.dispatcher.GrantableRequest{
    /**
     * The weak reference does not keep the activity alive; if the activity is gone, each callback
     * returns without doing anything.
     */
    private val weakTarget: WeakReference<ReadDocumentActivity> = WeakReference(target)

    override fun proceed() {
        weakTarget.get()?.run {
            ActivityCompat.requestPermissions(this, PERMISSION_DISPLAYFILE, REQUEST_DISPLAYFILE)
        } ?: return
    }

    override fun cancel() {
        weakTarget.get()?.run {
            onReadWriteDenied()
        } ?: return
    }

    override fun grant() {
        weakTarget.get()?.run {
            displayFile(filePath)
        } ?: return
    }

}
