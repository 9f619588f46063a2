package com.lorvavik.basic.library.permission

import android.app.Activity
import java.util.UUID

object PermissionRequester {

    // key：sign
    internal val callbacks = HashMap<String, ((Boolean) -> Unit)>()

    /**
     * AndroidManifest中需要配置activity：PermissionHolderActivity
     */
    fun request(activity: Activity, p: String, callback: ((Boolean) -> Unit)) {
        // Already granted: the callback runs immediately and no activity is started.
        if (permissionGranted(p)) {
            callback.invoke(true)
        } else {
            // A random UUID is the sign tying this callback to the launched
            // activity.
            val s = UUID.randomUUID().toString()
            callbacks[s] = callback
            PermissionHolderActivity.launch(activity, s, p)
        }
    }
}
