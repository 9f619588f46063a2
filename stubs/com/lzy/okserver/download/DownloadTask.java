// Stand-in for com.lzy.okserver (not served by any registry): downloads one url to
// folder/fileName through OkGo's OkHttpClient, on an OkHttp thread. pause() cancels the call and
// keeps the partial file; start() continues it with a Range request, or starts over when the
// server ignores the range.
package com.lzy.okserver.download;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadTask {

    private static final long PROGRESS_INTERVAL_MS = 300;

    private final String tag;
    private final GetRequest<File> request;
    private final Progress progress = new Progress();
    private final List<DownloadListener> listeners = new CopyOnWriteArrayList<>();
    private Call call;

    public DownloadTask(String tag, GetRequest<File> request) {
        this.tag = tag;
        this.request = request;
        progress.tag = tag;
        progress.url = request.getUrl();
    }

    public String getTag() {
        return tag;
    }

    public synchronized DownloadTask folder(String folder) {
        progress.folder = folder;
        return this;
    }

    public synchronized DownloadTask fileName(String fileName) {
        progress.fileName = fileName;
        return this;
    }

    /** Records the task with OkDownload, so getTask(tag) finds it. Nothing outlives the process. */
    public DownloadTask save() {
        OkDownload.getInstance().addTask(this);
        return this;
    }

    /**
     * Listeners are kept in a list and their tag is ignored here, so registering twice reports
     * twice; okserver's task keys listeners by tag, so a later one replaces an earlier one with
     * the same tag.
     */
    public DownloadTask register(DownloadListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
        return this;
    }

    /** Starts or continues the download; a finished task whose file is still there just reports it again. */
    public synchronized void start() {
        if (progress.status == Progress.LOADING) {
            return;
        }
        // With no folder set, this stub reports an error, whereas okserver gives each task
        // OkDownload's default download folder.
        if (progress.folder == null) {
            fail(new IllegalStateException("no folder set for " + progress.url));
            return;
        }
        final okhttp3.Request raw;
        try {
            raw = request.generateRequest();
        } catch (RuntimeException e) {
            fail(e);
            return;
        }
        if (progress.fileName == null) {
            String path = raw.url().encodedPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            progress.fileName = name.isEmpty() ? "download" : name;
        }
        final File file = new File(progress.folder, progress.fileName);
        progress.filePath = file.getAbsolutePath();
        if (progress.status == Progress.FINISH && file.length() == progress.currentSize) {
            final Progress done = progress.copy();
            post(() -> {
                for (DownloadListener l : listeners) {
                    l.onFinish(file, done);
                }
            });
            return;
        }
        if (progress.status != Progress.PAUSE || file.length() != progress.currentSize) {
            progress.currentSize = 0;
            progress.totalSize = -1;
        }
        progress.status = Progress.LOADING;
        progress.exception = null;
        final Progress started = progress.copy();
        post(() -> {
            for (DownloadListener l : listeners) {
                l.onStart(started);
            }
        });

        final long offset = progress.currentSize;
        okhttp3.Request.Builder builder = raw.newBuilder();
        if (offset > 0) {
            builder.header("Range", "bytes=" + offset + "-");
        }
        final Call thisCall = OkGo.getInstance().getOkHttpClient().newCall(builder.build());
        call = thisCall;
        thisCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                ended(c, e);
            }

            @Override
            public void onResponse(Call c, Response response) {
                try {
                    write(c, response, file, offset);
                } catch (IOException | RuntimeException e) {
                    ended(c, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    /** Stops a running download; start() continues it. */
    public synchronized void pause() {
        if (progress.status == Progress.LOADING) {
            progress.status = Progress.PAUSE;
            if (call != null) {
                call.cancel();
            }
        }
    }

    /** Stops the download, deletes the file and forgets the task. */
    public void remove() {
        pause();
        OkDownload.getInstance().removeTask(this);
        Progress removed;
        synchronized (this) {
            if (progress.filePath != null) {
                new File(progress.filePath).delete();
            }
            progress.status = Progress.NONE;
            progress.currentSize = 0;
            removed = progress.copy();
        }
        final Progress p = removed;
        post(() -> {
            for (DownloadListener l : listeners) {
                l.onRemove(p);
            }
        });
    }

    private void write(Call c, Response response, File file, long offset) throws IOException {
        if (!response.isSuccessful()) {
            throw new IOException("HTTP " + response.code() + " " + response.message() + " for " + progress.url);
        }
        ResponseBody body = response.body();
        // 206 means the server honoured the Range header; any other success restarts at byte 0.
        boolean append = offset > 0 && response.code() == 206;
        long length = body.contentLength();
        synchronized (this) {
            if (c != call) {
                return;
            }
            progress.currentSize = append ? offset : 0;
            progress.totalSize = length < 0 ? -1 : progress.currentSize + length;
        }
        File folder = file.getParentFile();
        if (folder != null && !folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("cannot create " + folder);
        }
        long lastReport = 0;
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file, append)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                Progress snapshot = null;
                synchronized (this) {
                    progress.currentSize += n;
                    long now = System.currentTimeMillis();
                    if (now - lastReport >= PROGRESS_INTERVAL_MS) {
                        lastReport = now;
                        snapshot = progress.copy();
                    }
                }
                if (snapshot != null) {
                    reportProgress(snapshot);
                }
            }
        }
        final Progress done;
        synchronized (this) {
            if (c != call || c.isCanceled()) {
                return;
            }
            if (progress.totalSize < 0) {
                progress.totalSize = progress.currentSize;
            }
            progress.status = Progress.FINISH;
            done = progress.copy();
        }
        post(() -> {
            for (DownloadListener l : listeners) {
                l.onProgress(done);
            }
            for (DownloadListener l : listeners) {
                l.onFinish(file, done);
            }
        });
    }

    private void reportProgress(final Progress snapshot) {
        post(() -> {
            for (DownloadListener l : listeners) {
                l.onProgress(snapshot);
            }
        });
    }

    /** A failure of the current call is an error unless pause() or a newer start() caused it. */
    private void ended(Call c, Exception e) {
        synchronized (this) {
            if (c != call || c.isCanceled() || progress.status != Progress.LOADING) {
                return;
            }
        }
        fail(e);
    }

    private void fail(Throwable e) {
        final Progress failed;
        synchronized (this) {
            progress.status = Progress.ERROR;
            progress.exception = e;
            failed = progress.copy();
        }
        post(() -> {
            for (DownloadListener l : listeners) {
                l.onError(failed);
            }
        });
    }

    private void post(Runnable r) {
        OkGo.getInstance().getDelivery().post(r);
    }
}
