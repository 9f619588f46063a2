/*
 * Keeps one FileDownloader per url in a map. A downloader is made on the first start, from the
 * stored metadata or a fresh MetaModel, and every start runs on a cached thread pool. Each meta
 * update a downloader reports is copied into a MetaEntity and saved through the configured
 * MetaStorage, and get reads that record back when no downloader is live. init has to come before
 * get or start, since both read params, and listeners kept per url are attached to the url's
 * downloader whenever one exists or is made.
 */
package com.lorvavik.downloadlib;

import com.lorvavik.downloadlib.impl.MD5NameGenerator;
import com.lorvavik.downloadlib.meta.MetaEntity;
import com.lorvavik.downloadlib.meta.MetaListener;
import com.lorvavik.downloadlib.meta.MetaModel;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One FileDownloader per url, run on a background thread. Files are named by MD5NameGenerator in
 * the cache folder; their metadata is kept in the MetaStorage, so a later start resumes where the
 * file ends.
 */
public class DownloadManager {

    private static final DownloadManager instance = new DownloadManager();

    /**
     * A cached pool starts a new thread when none is idle, so concurrent downloads are not queued
     * behind each other.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Entries are never removed here, so a finished or stopped downloader is reused by the next
     * start for its url.
     */
    private final Map<String, FileDownloader> downloaders = new ConcurrentHashMap<>();
    // FileDownloader holds listeners weakly, so they are kept here while registered.
    private final Map<String, DownloadListener> listeners = new ConcurrentHashMap<>();
    private final FileNameGenerator fileNameGenerator = new MD5NameGenerator();
    private DownloadParams params;

    public static DownloadManager getInstance() {
        return instance;
    }

    public void init(DownloadParams params) {
        this.params = params;
    }

    /**
     * The stored metadata of the url, or null when there is none.
     */
    public MetaModel get(String url) {
        FileDownloader downloader = downloaders.get(url);
        if (downloader != null) {
            // A live downloader's meta is returned as a copy, so callers cannot change the one
            // being written.
            return new MetaModel(downloader.getMeta());
        }
        try {
            MetaEntity entity = params.metaStorage.get(url);
            return entity == null ? null : toModel(entity);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    public void start(String url) {
        FileDownloader downloader = downloaders.get(url);
        if (downloader == null) {
            MetaModel meta = get(url);
            // An unknown url starts from a MetaModel that holds only the url: start and total are
            // 0 and there is no file or eTag.
            downloader = new FileDownloader(meta != null ? meta : new MetaModel(url), params.cacheFolder, fileNameGenerator);
            downloader.setConnectTimeOutMs(params.connectTimeOutMs);
            downloader.setReadTimeOutMs(params.readTimeOutMs);
            downloader.setMetaListener(new MetaListener() {
                @Override
                public void onUpdateMeta(MetaModel model) {
                    // Each update goes through save, so the stored record follows the latest meta.
                    save(model);
                }
            });
            downloaders.put(url, downloader);
        }
        DownloadListener listener = listeners.get(url);
        // A listener that was set before the downloader existed is attached here.
        if (listener != null) {
            downloader.addWeakDownloadListener(listener);
        }
        final FileDownloader task = downloader;
        // The download runs off the caller's thread, so start returns at once.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                task.start();
            }
        });
    }

    public void setDownloadListener(String url, DownloadListener listener) {
        // The map entry is replaced, and a live downloader gets the new listener too; a downloader
        // made later receives it in start.
        listeners.put(url, listener);
        FileDownloader downloader = downloaders.get(url);
        if (downloader != null) {
            downloader.addWeakDownloadListener(listener);
        }
    }

    /**
     * Drops the references kept here and asks every live downloader to clear its listeners.
     */
    public void removeAllDownloadListener() {
        listeners.clear();
        for (FileDownloader downloader : downloaders.values()) {
            downloader.clearDownloadListeners();
        }
    }

    /**
     * The file is stored as an absolute path string; a storage failure is printed, not thrown back
     * to the downloader.
     */
    private void save(MetaModel model) {
        MetaEntity entity = new MetaEntity();
        entity.setUrl(model.getUrl());
        entity.seteTag(model.geteTag());
        entity.setFile(model.getFile() == null ? null : model.getFile().getAbsolutePath());
        entity.setStart(model.getStart());
        entity.setTotal(model.getTotal());
        try {
            params.metaStorage.save(entity);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Null start or total from storage are read as 0.
     */
    private static MetaModel toModel(MetaEntity entity) {
        MetaModel model = new MetaModel(entity.getUrl());
        model.seteTag(entity.geteTag());
        model.setFile(entity.getFile() == null ? null : new File(entity.getFile()));
        model.setStart(entity.getStart() == null ? 0 : entity.getStart());
        model.setTotal(entity.getTotal() == null ? 0 : entity.getTotal());
        return model;
    }
}
