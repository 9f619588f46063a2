/*
 * Downloads one URL into a file in a cache folder and, when bytes are already on disk, resumes the
 * transfer with an HTTP Range request. start() does all the work on the calling thread. It creates
 * the folder and file, follows up to maxRedirectTimes 301/302 responses, and checks the response
 * code and ETag against the stored MetaModel. It then streams the body into a RandomAccessFile,
 * advancing meta's start offset as it goes. Each event is sent two ways: the MetaListener is
 * called on the calling thread, and DownloadListeners are called through a main-looper Handler.
 * stop() only sets a volatile flag, which the read loop checks after each buffer is written.
 */
package com.lorvavik.downloadlib;

import android.os.Handler;
import android.os.Looper;

import com.lorvavik.downloadlib.exception.FileCorruptedException;
import com.lorvavik.downloadlib.exception.FullQueueException;
import com.lorvavik.downloadlib.meta.MetaListener;
import com.lorvavik.downloadlib.meta.MetaModel;
import com.lorvavik.downloadlib.utils.WeakListenerHolder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader {

    private static final int RESPONSE_CODE_NORMAL = 200;
    private static final int RESPONSE_CODE_RANGE_SUPPORT = 206;
    private static final int RESPONSE_CODE_TEMP_REDIRECT = 302;
    private static final int RESPONSE_CODE_PERMANENTLY_REDIRECT = 301;
    /**
     * 520 counts as a full queue only when the request carried the Edge-Cache header; otherwise it
     * fails like any other error code.
     */
    private static final int RESPONSE_CODE_FULL_QUEUE = 520;

    private int connectTimeOutMs = 10000;
    /**
     * Static, so setReadTimeOutMs on any instance changes the value used by every FileDownloader.
     */
    private static int readTimeOutMs = 100000;

    private WeakListenerHolder<DownloadListener> weakListenerHolder = new WeakListenerHolder<>();
    private final Handler handler;
    private final FileNameGenerator fileNameGenerator;
    private MetaListener metaListener;
    private MetaModel meta;
    private File cacheFolder;

    private int downloadingCallbackIntervalMs = 500;
    private int bufferSize = 10240;
    /**
     * True while start() runs; it blocks a second start and decides whether stop() sends
     * onStopping.
     */
    private boolean downloading;
    /**
     * Volatile so a write from stop() on another thread is seen by the read loop, which checks it
     * only after writing a buffer.
     */
    private volatile boolean stop;
    /**
     * Counts requests, not redirects: with 3, the loop sends at most three requests, so two
     * redirects can be followed before a final answer is required.
     */
    private int maxRedirectTimes = 3;
    /**
     * Holds the last failure caught by start(); a later successful run does not clear it.
     */
    private Throwable throwable;

    public FileDownloader(MetaModel meta, File cacheFolder, FileNameGenerator fileNameGenerator) {
        this.meta = meta;
        this.cacheFolder = cacheFolder;
        this.fileNameGenerator = fileNameGenerator;
        // Bound to the main looper so DownloadListener callbacks run on the main thread, whatever
        // thread calls start() or stop().
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Called before start(), the flag has no effect, because start() resets it; during a run,
     * onStopped comes later from the read loop.
     */
    public void stop() {
        if (downloading) {
            notifyStopping(meta);
        }
        stop = true;
    }

    public MetaModel getMeta() {
        return meta;
    }

    void setMeta(MetaModel meta) {
        this.meta = meta;
    }

    public void start() {
        start(false);
    }

    /**
     * Blocks the calling thread for the whole transfer and returns on success, stop or failure.
     */
    public void start(boolean edgeCache) {
        if (downloading) {
            return;
        }

        // Cleared here so that a stop() from an earlier run cannot cancel this one.
        stop = false;
        downloading = true;

        RandomAccessFile fileOutput = null;
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        try {
            if (!cacheFolder.exists()) {
                boolean bool = cacheFolder.mkdirs();
                if (!bool) {
                    throw new IOException("Create cache folder fail(" + cacheFolder.getAbsolutePath() + ").");
                }
            }

            // Resume relies on the generator giving the same name for the same URL, so that a
            // later run finds the partial file.
            File file = new File(cacheFolder, fileNameGenerator.generateFileName(meta.getUrl()));
            meta.setFile(file);

            if (!file.exists()) {
                boolean bool = file.createNewFile();
                if (!bool) {
                    throw new IOException(new IOException("Create file fail(" + file.getAbsolutePath() + ")."));
                }
            }

            // The resume offset is the file length on disk, whatever meta held before; for
            // example, 4096 bytes on disk means start = 4096.
            meta.setStart(file.length());
            // A file already holding total bytes counts as done without any request; the non-zero
            // check stops an empty file with total 0 from matching.
            if (meta.getStart() != 0 && file.length() == meta.getTotal()) {
                notifySuccess(meta);
                downloading = false;
                return;
            }

            // Mode "rw" keeps the existing bytes, so writes after the seek append to the partial
            // file.
            fileOutput = new RandomAccessFile(file.getAbsolutePath(), "rw");
            int responseCode = -1;

            boolean handle = true;
            String url = meta.getUrl();
            for (int i = maxRedirectTimes; i > 0 && handle; i--) {
                if (connection != null) {
                    connection.disconnect();
                }
                connection = buildConnection(url);
                if (edgeCache) {
                    connection.setRequestProperty("Edge-Cache", "1");
                }

                // Resume from the bytes already on disk
                if (meta != null && meta.getStart() != 0) {
                    // A partial file longer than the recorded total cannot be resumed, so it is
                    // reported as corrupted.
                    if (meta.getStart() > meta.getTotal()) {
                        throw new FileCorruptedException("File start(" + meta.getStart() + ") greater than total size(" + meta.getTotal() + "),error meta data.", edgeCache);
                    }

                    // For example, 4096 bytes on disk with a total of 10000 sends
                    // "bytes=4096-10000" and seeks to offset 4096 before writing.
                    connection.setRequestProperty("Range", "bytes=" + meta.getStart() + "-" + meta.getTotal());
                    fileOutput.seek(meta.getStart());
                }


                // HttpURLConnection follows many redirects itself by default; 301 and 302 reach
                // this point only when it does not, such as a switch between http and https.
                responseCode = connection.getResponseCode();

                // Only 301 and 302 repeat the loop; any other code ends it and is judged by the
                // checks below.
                handle = responseCode == RESPONSE_CODE_TEMP_REDIRECT || responseCode == RESPONSE_CODE_PERMANENTLY_REDIRECT;
                if (handle) {
                    url = connection.getHeaderField("Location");
                    // A null, blank or relative Location (one not starting with "http" in any
                    // case) is rejected instead of followed.
                    boolean normalUrl = url != null && url.trim().length() != 0 && url.toLowerCase().startsWith("http");
                    if (!normalUrl) {
                        throw new IOException("Redirect url not support(" + url + ").");
                    }
                }
            }


            // Still true here means the last allowed request was also a redirect; with
            // maxRedirectTimes at 0 or less, no request is sent at all.
            if (handle) {
                throw new IOException("Max redirect time is " + maxRedirectTimes);
            }

            if (edgeCache && responseCode == RESPONSE_CODE_FULL_QUEUE) {
                throw new FullQueueException();
            }

            // onStart goes out before the ETag and status checks, so listeners can receive onStart
            // followed by onFail.
            notifyStart(meta);
            // For status codes of 400 and above, getInputStream throws, so such responses fail
            // here before the code checks below.
            inputStream = connection.getInputStream();

            String etag = connection.getHeaderField("etag");
            // Checked only when a tag was stored earlier; if the server then sends no ETag, the
            // null header fails the comparison.
            if (meta.geteTag() != null && meta.geteTag().length() != 0 && !meta.geteTag().equals(etag)) {
                throw new FileCorruptedException("File content had changed.", edgeCache);
            }

            // A fresh download needs 200 and a resume needs 206; a plain 200 on a resume would
            // deliver the body from byte 0 while writes land at the seek offset.
            if (meta.getStart() == 0) {
                if (responseCode != RESPONSE_CODE_NORMAL) {
                    throw new IOException("Error response code " + responseCode + "(" + connection.getResponseMessage() + ")");
                }
            } else {
                if (responseCode != RESPONSE_CODE_RANGE_SUPPORT) {
                    throw new FileCorruptedException("Range download not supported by server.", edgeCache);
                }
            }

            if (meta.getStart() == 0 && responseCode == RESPONSE_CODE_NORMAL) {
                String contentLength = connection.getHeaderField("content-length");
                // With no Content-Length header, parseLong(null) throws NumberFormatException,
                // which the Throwable catch reports as a failure.
                long l = Long.parseLong(contentLength);
                meta.setTotal(l);
            }

            // Stored after the checks pass, so the next resume compares against this tag; it may
            // be null.
            meta.seteTag(etag);
            meta.setUrl(meta.getUrl());

            byte[] buffer = new byte[bufferSize];
            int offset;
            long updateTime = System.currentTimeMillis();
            while ((offset = inputStream.read(buffer)) != -1) {
                long startResult = meta.getStart() + offset;
                // Checked before the write, so the file never grows past total; for example, start
                // 9000, total 10000 and a 1500-byte read fails with nothing from that buffer
                // written.
                if (startResult > meta.getTotal()) {
                    throw new FileCorruptedException("File start(" + meta.getStart() + ") greater than total size(" + meta.getTotal() + "),error meta data.", edgeCache);
                }
                fileOutput.write(buffer, 0, offset);

                // Updated only after the write succeeds, so start always matches the bytes on
                // disk.
                meta.setStart(startResult);
                // This return skips the final assignment below, so downloading is cleared here;
                // the finally block still closes everything.
                if (stop) {
                    downloading = false;
                    notifyStopped(meta);
                    return;
                }

                // Sends at most one onDownloading per interval, for example one per 500 ms however
                // many buffers arrive; the MetaListener is not called here.
                if (System.currentTimeMillis() - updateTime >= downloadingCallbackIntervalMs) {
                    updateTime = System.currentTimeMillis();
                    notifyDownloading(meta);
                }
            }

            // Order on completion: MetaListener update, a last progress event so listeners see the
            // full count, then onSuccess.
            notifyMetaUpdate(meta);
            notifyDownloading(meta);
            notifySuccess(meta);
        } catch (Throwable e) {
            throwable = e;
            downloading = false;
            notifyFail(meta, e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (fileOutput != null) {
                try {
                    fileOutput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (connection != null) {
                connection.disconnect();
            }
        }
        downloading = false;
    }

    /**
     * openConnection does not connect; the request goes out at the first getResponseCode() call in
     * start().
     */
    private HttpURLConnection buildConnection(String url) throws IOException {
        URL downloadUrl = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) downloadUrl.openConnection();
        connection.setRequestMethod("GET");
        connection.setReadTimeout(readTimeOutMs);
        connection.setConnectTimeout(connectTimeOutMs);
        return connection;
    }

    /**
     * Reaches only the MetaListener, synchronously on the download thread.
     */
    private void notifyMetaUpdate(MetaModel data) {
        final MetaModel metaUpdate = new MetaModel(data);
        if (metaListener != null) {
            metaListener.onUpdateMeta(metaUpdate);
        }
    }

    /**
     * Runs on the thread that called stop(); each notifier builds a new MetaModel from data and
     * gives that object, not meta itself, to the listeners.
     */
    private void notifyStopping(MetaModel data) {
        final MetaModel metaStop = new MetaModel(data);
        if (metaListener != null) {
            metaListener.onUpdateMeta(metaStop);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                weakListenerHolder.iterator(new WeakListenerHolder.IteratorListener<DownloadListener>() {
                    @Override
                    public void onIterator(DownloadListener listener) {
                        listener.onStopping(metaStop);
                    }
                });
            }
        });
    }

    private void notifyStopped(MetaModel data) {
        final MetaModel metaStop = new MetaModel(data);
        if (metaListener != null) {
            metaListener.onUpdateMeta(metaStop);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                weakListenerHolder.iterator(new WeakListenerHolder.IteratorListener<DownloadListener>() {
                    @Override
                    public void onIterator(DownloadListener listener) {
                        listener.onStopped(metaStop);
                    }
                });
            }
        });
    }

    private void notifySuccess(MetaModel data) {
        final MetaModel metaSuccess = new MetaModel(data);
        if (metaListener != null) {
            metaListener.onUpdateMeta(metaSuccess);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                weakListenerHolder.iterator(new WeakListenerHolder.IteratorListener<DownloadListener>() {
                    @Override
                    public void onIterator(DownloadListener listener) {
                        listener.onSuccess(metaSuccess);
                    }
                });
            }
        });
    }

    /**
     * The only notifier that does not call the MetaListener.
     */
    private void notifyDownloading(MetaModel data) {
        final MetaModel metaDownloading = new MetaModel(data);
        handler.post(new Runnable() {
            @Override
            public void run() {
                weakListenerHolder.iterator(new WeakListenerHolder.IteratorListener<DownloadListener>() {
                    @Override
                    public void onIterator(DownloadListener listener) {
                        listener.onDownloading(metaDownloading);
                    }
                });
            }
        });
    }

    /**
     * Called from the catch in start(), so the stack trace is printed for every failure before
     * listeners hear of it.
     */
    private void notifyFail(MetaModel data, final Throwable e) {
        e.printStackTrace();
        final MetaModel metaFail = new MetaModel(data);
        if (metaListener != null) {
            metaListener.onUpdateMeta(metaFail);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                weakListenerHolder.iterator(new WeakListenerHolder.IteratorListener<DownloadListener>() {
                    @Override
                    public void onIterator(DownloadListener listener) {
                        listener.onFail(metaFail, e);
                    }
                });
            }
        });
    }

    private void notifyStart(MetaModel data) {
        final MetaModel metaStart = new MetaModel(data);
        if (metaListener != null) {
            metaListener.onUpdateMeta(metaStart);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                weakListenerHolder.iterator(new WeakListenerHolder.IteratorListener<DownloadListener>() {
                    @Override
                    public void onIterator(DownloadListener listener) {
                        listener.onStart(metaStart);
                    }
                });
            }
        });
    }

    public int getConnectTimeOutMs() {
        return connectTimeOutMs;
    }

    /**
     * Read by buildConnection, so a change applies from the next request, including a redirect
     * within a running start().
     */
    public void setConnectTimeOutMs(int connectTimeOutMs) {
        this.connectTimeOutMs = connectTimeOutMs;
    }

    public int getReadTimeOutMs() {
        return readTimeOutMs;
    }

    public void setReadTimeOutMs(int readTimeOutMs) {
        FileDownloader.readTimeOutMs = readTimeOutMs;
    }

    public void addWeakDownloadListener(DownloadListener downloadListener) {
        weakListenerHolder.add(downloadListener);
    }

    public int getDownloadingCallbackIntervalMs() {
        return downloadingCallbackIntervalMs;
    }

    /**
     * Compared against elapsed milliseconds in the read loop; with 0, every buffer produces an
     * onDownloading event.
     */
    public void setDownloadingCallbackIntervalMs(int downloadingCallbackIntervalMs) {
        this.downloadingCallbackIntervalMs = downloadingCallbackIntervalMs;
    }

    public void clearDownloadListeners() {
        weakListenerHolder.clear();
    }

    public int getBufferSize() {
        return bufferSize;
    }

    /**
     * Used to size the read buffer once per start(), so a change applies from the next run.
     */
    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public MetaListener getMetaListener() {
        return metaListener;
    }

    public void setMetaListener(MetaListener metaListener) {
        this.metaListener = metaListener;
    }

    public void removeWeakDownloadListener(DownloadListener downloadListener) {
        weakListenerHolder.remove(downloadListener);
    }

    public int getMaxRedirectTimes() {
        return maxRedirectTimes;
    }

    public void setMaxRedirectTimes(int maxRedirectTimes) {
        this.maxRedirectTimes = maxRedirectTimes;
    }

    /**
     * For example, 10000 of 10000 bytes is finished, while a total of 0 never counts as finished.
     */
    public boolean isFinish() {
        return meta.getStart() == meta.getTotal() && meta.getTotal() != 0;
    }

    public Throwable getThrowable() {
        return throwable;
    }
}
