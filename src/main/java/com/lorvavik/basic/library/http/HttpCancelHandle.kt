/*
 * Holds the OkHttp call to cancel; cancel does nothing while it is null.
 */
package com.lorvavik.basic.library.http

import okhttp3.Call

class HttpCancelHandle {
    @Volatile
    internal var call: Call? = null

    fun cancel() = call?.cancel()
}
