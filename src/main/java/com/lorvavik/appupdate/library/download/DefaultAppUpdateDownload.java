/*
 * Downloads an APK with OkGo/OkDownload into the app's external cache folder and forwards
 * progress, completion and failure to one listener. Tasks are registered under their url. That
 * lets parse pause and resume restart the task that download created. Both do nothing when no task
 * exists for that url.
 */
package com.lorvavik.appupdate.library.download;

import android.content.Context;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;

import java.io.File;

/**
 * @Description: 默认下载更新
 */
public class DefaultAppUpdateDownload implements AppUpdateDownload {

    /**
     * Read each time a callback fires, so a listener set after download starts still gets later
     * events; while it is null, events are dropped.
     */
    private AppUpdateDownloadListener listener;

    @Override
    public void parse(String url) {
        DownloadTask task = OkDownload.getInstance().getTask(url);
        if (task != null) {
            task.pause();
        }
    }

    @Override
    public void resume(String url) {
        DownloadTask task = OkDownload.getInstance().getTask(url);
        if (task != null) {
            task.start();
        }
    }

    @Override
    public void setDownloadProgressChangeListener(AppUpdateDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void download(final Context context, final String url) {
        GetRequest<File> request = OkGo.get(url);
        File cacheDir = context.getExternalCacheDir();
        // getExternalCacheDir returns null when shared storage is unavailable; the error is
        // reported and no request is queued.
        if (cacheDir == null) {
            if (listener != null) {
                listener.onError(context, url);
            }
            return;
        }
        String folder = cacheDir.getPath();
        // The file name is the url's hash code, so the same url always maps to the same file, for
        // example -12345.apk when the hash is negative.
        OkDownload.request(url, request)
                .folder(folder)
                .save()
                .fileName(url.hashCode() + ".apk")
                .register(new DownloadListener(url) {
                    @Override
                    public void onStart(Progress progress) {

                    }

                    @Override
                    public void onProgress(Progress progress) {
                        if (listener != null) {
                            // Percentage from bytes: 512 of 2048 gives 0.25 * 100 = 25, and the
                            // int cast truncates any fraction.
                            int p = (int) ((progress.currentSize * 1.0f / progress.totalSize) * 100);
                            listener.onDownloadProgressChange(url, p);
                        }
                    }

                    @Override
                    public void onError(Progress progress) {
                        if (listener != null) {
                            listener.onError(context, url);
                        }
                    }

                    @Override
                    public void onFinish(File file, Progress progress) {
                        if (listener != null) {
                            listener.onDownloadComplete(context, url, file.getAbsolutePath());
                        }
                    }

                    @Override
                    public void onRemove(Progress progress) {

                    }
                }).start();
    }
}
