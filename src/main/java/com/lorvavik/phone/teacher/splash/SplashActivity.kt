/*
 * Builds SplashFragment once from the launching intent's extras, using an empty Bundle when there
 * are none. Each later intent goes to the fragment in android.R.id.content, but only if that
 * fragment implements OnNewIntentListener.
 */
package com.lorvavik.phone.teacher.splash

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.lorvavik.phone.commons.listeners.OnNewIntentListener

/** The launcher: hosts SplashFragment with the intent's extras and hands new intents to it. */
class SplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is skipped on recreation, where the fragment manager restores the fragment itself;
        // replacing it again would drop that restored instance.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, SplashFragment.newInstance(intent.extras ?: Bundle()))
                .commit()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        (supportFragmentManager.findFragmentById(android.R.id.content) as? OnNewIntentListener)?.onNewIntent(intent)
    }
}
