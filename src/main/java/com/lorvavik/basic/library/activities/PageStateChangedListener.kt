/*
 * Receives each tracked activity's state change after the tracker has recorded it.
 */
package com.lorvavik.basic.library.activities

import android.app.Activity

interface PageStateChangedListener {

    fun onChanged(activity: Activity, newState: PageState)
}
