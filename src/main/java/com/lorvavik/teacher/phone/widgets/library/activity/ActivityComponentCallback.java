/*
 * Lifecycle events travel one way. The framework calls the nested adapter, and each of its seven
 * methods passes its arguments unchanged to the same-named method of the wrapped callback, which
 * does nothing unless a subclass overrides it. The adapter holds one callback for its whole life
 * and keeps no other state. Unregistering from the application needs that same adapter instance,
 * since the application matches registered callbacks by identity.
 */
package com.lorvavik.teacher.phone.widgets.library.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Activity lifecycle hooks with empty defaults; subclasses override only the ones they need.
 * Register through {@link ActivityLifecycleCallbacksAdapter}.
 */
public abstract class ActivityComponentCallback {

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    public void onActivityStarted(Activity activity) {
    }

    public void onActivityResumed(Activity activity) {
    }

    public void onActivityPaused(Activity activity) {
    }

    public void onActivityStopped(Activity activity) {
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * Hands every application lifecycle callback on to one {@link ActivityComponentCallback}.
     */
    public static class ActivityLifecycleCallbacksAdapter implements Application.ActivityLifecycleCallbacks {

        private final ActivityComponentCallback callback;

        /**
         * The callback must not be null, because every event calls it directly.
         */
        public ActivityLifecycleCallbacksAdapter(ActivityComponentCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            callback.onActivityCreated(activity, savedInstanceState);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            callback.onActivityStarted(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            callback.onActivityResumed(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            callback.onActivityPaused(activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            callback.onActivityStopped(activity);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            callback.onActivitySaveInstanceState(activity, outState);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            callback.onActivityDestroyed(activity);
        }
    }
}
