/*
 * Callbacks that report file info loading, a numeric failure reason, and a finished download given
 * as a string.
 */
package com.lorvavik.prepare.release.view

import com.lorvavik.prepare.beans.FileInfoBean

interface IReadDocumentView {
    fun showLoading()
    fun requestResourceInfoSuccess(fileInfo: FileInfoBean)
    fun downLoadFinish(file: String)
    fun requestResourceInfoFailed(reason: Int)
}
