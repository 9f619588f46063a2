/*
 * Adds two helpers: a click listener that drops clicks arriving within a gap of the last accepted
 * one, and a lookup of the Activity behind a possibly wrapped Context.
 */
package com.lorvavik.basic.library.widget

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.SystemClock
import android.view.View
import com.lorvavik.basic.library.R

fun View.setOnClickListenerPreventFast(gap: Int = 500, block: (v: View) -> Unit) {
    setOnClickListener {
        val now = SystemClock.uptimeMillis()
        val last = getTag(R.id.prevent_fast_click_tag) as? Long
        // Only accepted clicks update the tag, so with gap 500, clicks at 1000, 1400 and 1600 ms
        // run the first and third.
        if (now - (last ?: 0) > gap){
            setTag(R.id.prevent_fast_click_tag, now)
            block(this)
        }
    }
}

fun Context.asActivity(): Activity? {
    return when(this) {
        is Activity -> this
        is ContextWrapper -> this.baseContext.asActivity()
        else -> null
    }
}
