package com.lorvavik.phone.person_center.utils.permission

import android.app.Activity
import java.util.UUID

object PermissionRequester {

    internal val callbacks = HashMap<String, ((Boolean) -> Unit)>()

    fun request(activity: Activity, p: String, grantedSuccess: ((Boolean) -> Unit)) {
        // If already granted, cb runs at once and no activity is launched.
        if (permissionGranted(p)) {
            grantedSuccess.invoke(true)
            return
        }

        // A random UUID is the key, so each request keeps its own callback.
        val s = UUID.randomUUID().toString()

        callbacks[s] = grantedSuccess
        PermissionHolderActivity.launch(activity, s, p)
    }
}
