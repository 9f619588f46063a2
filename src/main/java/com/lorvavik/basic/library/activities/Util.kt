/*
 * Holds the process-wide initialized flag and guard checks that throw IllegalStateException when
 * the flag or calling thread does not match what the caller requires.
 */
package com.lorvavik.basic.library.activities

import android.os.Looper

object Util {

    /**
     * Volatile so a flag set on the main thread is seen by other threads calling the queries.
     */
    @Volatile
    private var init: Boolean = false;


    fun checkMainThread() {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw IllegalStateException("error thread");
        }
    }

    fun checkHasInitialized() {
        if (init) {
            throw IllegalStateException("already initialized");
        }
    }

    fun checkNotInitialized() {
        if (!init) {
            throw IllegalStateException("not yet initialized");
        }
    }

    fun markInitialized() {
        init = true;
    }
}
