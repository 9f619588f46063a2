package com.lorvavik.phone.commons.widgets.dialogutil

import android.app.Activity
import com.lorvavik.phone.person_center.utils.LoadingDialog
import java.util.WeakHashMap

/** One loading spinner per activity, made on the first showLoading. */
private val loadingDialogs = WeakHashMap<Activity, LoadingDialog>()

/** Shows the activity's loading spinner; a second call while it shows changes nothing. */
fun Activity.showLoading() {
    if (isFinishing) return
    loadingDialogs.keys.removeAll { it.isDestroyed }
    loadingDialogs.getOrPut(this) { LoadingDialog(this) }.onStart()
}

fun Activity.dismissLoading() {
    loadingDialogs.remove(this)?.onFinish()
}

@JvmName("showLoadingOf")
fun showLoading(activity: Activity) = activity.showLoading()

@JvmName("dismissLoadingOf")
fun dismissLoading(activity: Activity) = activity.dismissLoading()
