/*
 * Carries a pending display-file request for ReadDocumentActivity through the permission flow:
 * proceed asks for PERMISSION_DISPLAYFILE, grant shows the stored file path and cancel reports
 * denial.
 */
package com.lorvavik.prepare.detail

import androidx.core.app.ActivityCompat
import permissions.dispatcher.GrantableRequest
import java.lang.ref.WeakReference

internal class ReadDocumentActivityDisplayFilePermissionRequest(target: ReadDocumentActivity, private val filePath: String) : GrantableRequest {
  /**
   * Held weakly, so every callback silently does nothing once the activity has been collected.
   */
  private val weakTarget: WeakReference<ReadDocumentActivity> = WeakReference(target)
  
  override fun proceed() {
    val target = weakTarget.get()
    if (target == null) return
    ActivityCompat.requestPermissions(target, PERMISSION_DISPLAYFILE, REQUEST_DISPLAYFILE)
  }
  
  override fun cancel() {
    val target = weakTarget.get()
    if (target == null) return
    target.onReadWriteDenied()
  }
  
  override fun grant() {
    val target = weakTarget.get()
    if (target == null) return
    target.displayFile(filePath)
  }
}
