package com.lorvavik.phone.person_center.utils.permission

import android.app.Activity

object PermissionRequester {

    internal val callbacks = HashMap<String, ((Boolean) -> Unit)>()

    fun request(activity: Activity, p: String, grantedSuccess: ((Boolean) -> Unit)) {
        // If already granted, cb runs at once and no activity is launched.
        if (permissionGranted(p)) {
            grantedSuccess.invoke(true)
            return
        }

        // Two requests in the same millisecond share a key, and the later callback replaces the
        // earlier one.
        val s = System.currentTimeMillis().toString()

        callbacks[s] = grantedSuccess
        PermissionHolderActivity.launch(activity, s, p)
    }
}
