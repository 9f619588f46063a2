/*
 * Tracks in "config" preferences whether the favorite alert was shown, caching the flag after its
 * first read.
 */
package com.lorvavik.prepare.recommend.observe

import android.content.Context

import com.lorvavik.phone.commons.helper.SharedPrefHelper

object FavoriteAlert {

    private var hasSavedAlert: Boolean? = null

    fun isShowAlert(context: Context): Boolean {
        if (hasSavedAlert == null) {
            hasSavedAlert = SharedPrefHelper.getValue(context, "config", "FAVORITE_ALERT_TAG", false)
        }
        // The stored default of false means the alert shows until writeShowAlert runs.
        return !hasSavedAlert!!
    }

    fun writeShowAlert(context: Context) {
        SharedPrefHelper.setValue(context, "config", "FAVORITE_ALERT_TAG", true)
        hasSavedAlert = true
    }
}
