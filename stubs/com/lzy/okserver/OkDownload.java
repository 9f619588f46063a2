// Stand-in for com.lzy.okserver (not served by any registry): the in-memory registry of
// download tasks, keyed by tag.
package com.lzy.okserver;

import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.download.DownloadTask;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OkDownload {

    private static final OkDownload INSTANCE = new OkDownload();

    private final Map<String, DownloadTask> tasks = new ConcurrentHashMap<>();

    private OkDownload() {
    }

    public static OkDownload getInstance() {
        return INSTANCE;
    }

    /** A new task for the request; it is known to getTask only after its save(). */
    public static DownloadTask request(String tag, GetRequest<File> request) {
        return new DownloadTask(tag, request);
    }

    /** The saved task with this tag, or null. */
    public DownloadTask getTask(String tag) {
        return tag == null ? null : tasks.get(tag);
    }

    /** Keeps the task under its tag; an earlier, different task with that tag is paused. */
    public void addTask(DownloadTask task) {
        DownloadTask old = tasks.put(task.getTag(), task);
        if (old != null && old != task) {
            old.pause();
        }
    }

    public void removeTask(DownloadTask task) {
        tasks.remove(task.getTag(), task);
    }
}
