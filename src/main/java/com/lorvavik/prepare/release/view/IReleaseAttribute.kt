/*
 * Callbacks for a release request's loading, success and error, plus a remote-permission result.
 */
package com.lorvavik.prepare.release.view

interface IReleaseAttribute {
    fun startLoading()
    fun releaseSuccess()
    fun releaseError()
    fun remotePermission(permission: Boolean)
}
