/*
 * Settings for DownloadManager, built by a Builder that holds the Context only to work out
 * defaults. The values are package-private finals that DownloadManager reads directly, and they
 * cannot change after build.
 */
package com.lorvavik.downloadlib;

import android.content.Context;

import com.lorvavik.downloadlib.meta.MetaSpStorage;
import com.lorvavik.downloadlib.meta.MetaStorage;

import java.io.File;

/**
 * DownloadManager settings. Unset values: 10 s connect, 100 s read, metadata in shared
 * preferences, files in the app's cache folder under "download".
 */
public class DownloadParams {

    /**
     * Timeouts are in milliseconds and reach each FileDownloader unchanged; nothing here checks
     * them, so 0 or negative values pass through.
     */
    final int connectTimeOutMs;
    final int readTimeOutMs;
    final MetaStorage metaStorage;
    final File cacheFolder;

    private DownloadParams(Builder builder) {
        this.connectTimeOutMs = builder.connectTimeOutMs;
        this.readTimeOutMs = builder.readTimeOutMs;
        // Defaults are filled in here rather than in the builder, so a storage or folder set back
        // to null also falls back to its default.
        this.metaStorage = builder.metaStorage != null ? builder.metaStorage : new MetaSpStorage(builder.context);
        // The default is <cacheDir>/download; the folder is not created here.
        this.cacheFolder = builder.cacheFolder != null ? builder.cacheFolder : new File(builder.context.getCacheDir(), "download");
    }

    public static class Builder {

        /**
         * Only read when build fills in a default storage or folder.
         */
        private final Context context;
        private int connectTimeOutMs = 10000;
        private int readTimeOutMs = 100000;
        private MetaStorage metaStorage;
        private File cacheFolder;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setConnectTimeOutMs(int connectTimeOutMs) {
            this.connectTimeOutMs = connectTimeOutMs;
            return this;
        }

        public Builder setReadTimeOutMs(int readTimeOutMs) {
            this.readTimeOutMs = readTimeOutMs;
            return this;
        }

        public Builder setMetaStorage(MetaStorage metaStorage) {
            this.metaStorage = metaStorage;
            return this;
        }

        public Builder setCacheFolder(File cacheFolder) {
            this.cacheFolder = cacheFolder;
            return this;
        }

        public DownloadParams build() {
            return new DownloadParams(this);
        }
    }
}
