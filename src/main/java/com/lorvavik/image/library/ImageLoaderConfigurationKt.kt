/*
 * Compile-time debug switch and a log helper gated by it.
 */
package com.lorvavik.image.library

import android.util.Log

const val DEBUG = false

private fun <T> T.debugLog(message: String){
    if(DEBUG) {
        Log.d("ImageLoaderConfig",message)
    }
}
