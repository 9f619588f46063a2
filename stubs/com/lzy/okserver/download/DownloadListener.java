// Stand-in for com.lzy.okserver (not served by any registry): what a download reports; every
// method runs on the Android main thread.
package com.lzy.okserver.download;

import com.lzy.okgo.model.Progress;

import java.io.File;

public abstract class DownloadListener {

    public final Object tag;

    public DownloadListener(Object tag) {
        this.tag = tag;
    }

    public abstract void onStart(Progress progress);

    /** Called about every 300 ms while bytes arrive, and once more when the last byte is written. */
    public abstract void onProgress(Progress progress);

    /** The cause is in progress.exception. */
    public abstract void onError(Progress progress);

    public abstract void onFinish(File file, Progress progress);

    public abstract void onRemove(Progress progress);
}
