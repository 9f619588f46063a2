package com.lorvavik.phone.commons.listeners

import android.content.Intent

/**
 * A fragment that wants the new intents its hosting activity receives.
 */
interface OnNewIntentListener {
    fun onNewIntent(intent: Intent?)
}
