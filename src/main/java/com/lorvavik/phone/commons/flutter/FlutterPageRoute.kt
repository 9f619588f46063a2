/*
 * Starts an activity class with an OKFlutterPageExtra stored under OKFlutterPageExtra.key_extra,
 * either as a plain start or for a result from an activity or a fragment.
 */
package com.lorvavik.phone.commons.flutter

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment

/**
 * Opens a Flutter page: the activity gets the page extra (whose route names the Flutter page)
 * under OKFlutterPageExtra.key_extra.
 */
object FlutterPageRoute {

    fun launchActivity(context: Context, clazz: Class<out Activity>, extra: OKFlutterPageExtra) {
        val intent = Intent(context, clazz).putExtra(OKFlutterPageExtra.key_extra, extra)
        // Starting an activity from a context that is not an Activity, such as the application,
        // needs FLAG_ACTIVITY_NEW_TASK.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }

    fun launchActivityForResult(context: Context, clazz: Class<out Activity>, extra: OKFlutterPageExtra, requestCode: Int) {
        // Only an Activity can receive a result, so any other context is refused with an
        // IllegalArgumentException whose message includes that context.
        if (context !is Activity) {
            throw IllegalArgumentException("调用startActivityForResult时，context必须为Activity，当前：$context")
        }
        context.startActivityForResult(Intent(context, clazz).putExtra(OKFlutterPageExtra.key_extra, extra), requestCode)
    }

    fun launchActivityForResult(fragment: Fragment, clazz: Class<out Activity>, extra: OKFlutterPageExtra, requestCode: Int) {
        // The result comes back to this fragment's onActivityResult with requestCode.
        fragment.startActivityForResult(Intent(fragment.context, clazz).putExtra(OKFlutterPageExtra.key_extra, extra), requestCode)
    }
}
