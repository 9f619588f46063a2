/*
 * Abstract application base that holds a weak reference to an Activity, returns it through
 * getCurrentActivity, and leaves logout for subclasses to define.
 */
package com.lorvavik.phone.commons;

import android.app.Activity;

import io.flutter.app.FlutterApplication;

import java.lang.ref.WeakReference;

public abstract class BaseApplication extends FlutterApplication {

    protected WeakReference<Activity> currentActivity;

    @Override
    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    public abstract void logout();
}
