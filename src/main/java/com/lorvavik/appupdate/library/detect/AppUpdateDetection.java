/*
 * Declares an update check for a package's version name and code that may throw IOException, and
 * generic listeners receiving a response and a url.
 */
package com.lorvavik.appupdate.library.detect;

import android.content.Context;

import java.io.IOException;

public interface AppUpdateDetection {

    <T> void addAppUpdateRequestListener(OnAppUpdateRequestListener<T> listener);

    boolean hasNewVersion(Context context, String packageName, String versionName, int versionCode) throws IOException;

    interface OnAppUpdateRequestListener<T> {
        void onAppUpdate(T response, String url);
    }
}
