package com.lorvavik.downloadlib;

import com.lorvavik.downloadlib.meta.MetaModel;

/**
 * Download callbacks, called on the main thread with a copy of the meta at that moment.
 */
public interface DownloadListener {

    void onStart(MetaModel metaModel);

    void onDownloading(MetaModel metaModel);

    void onStopping(MetaModel metaModel);

    void onStopped(MetaModel metaModel);

    void onSuccess(MetaModel metaModel);

    void onFail(MetaModel metaModel, Throwable throwable);
}
