/*
 * Callbacks for a url's download: progress percentage, completion with the saved file path, and
 * errors.
 */
package com.lorvavik.appupdate.library.download;

import android.content.Context;

public interface AppUpdateDownloadListener {

    void onDownloadProgressChange(String url, int progress);

    void onDownloadComplete(Context context, String url, String path);

    void onError(Context context, String url);
}
