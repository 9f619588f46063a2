/*
 * Declares url-keyed download control: parse, resume and download calls, plus one
 * progress-listener setter.
 */
package com.lorvavik.appupdate.library.download;

import android.content.Context;

public interface AppUpdateDownload {

    void parse(String url);
    void resume(String url);
    void download(Context context, String url);
    void setDownloadProgressChangeListener(AppUpdateDownloadListener listener);
}
