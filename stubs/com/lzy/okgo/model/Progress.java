// Stand-in for com.lzy.okgo (not served by any registry): the state of a download, as handed to
// DownloadListener callbacks.
package com.lzy.okgo.model;

public class Progress {

    public static final int NONE = 0;
    public static final int LOADING = 1;
    public static final int PAUSE = 2;
    public static final int ERROR = 3;
    public static final int FINISH = 4;

    public String tag;
    public String url;
    public String folder;
    public String fileName;
    public String filePath;
    /** Bytes written to the file so far. */
    public long currentSize;
    /** Full size in bytes, or -1 while the server has not told it. */
    public long totalSize = -1;
    public int status = NONE;
    public Throwable exception;

    public Progress copy() {
        Progress p = new Progress();
        p.tag = tag;
        p.url = url;
        p.folder = folder;
        p.fileName = fileName;
        p.filePath = filePath;
        p.currentSize = currentSize;
        p.totalSize = totalSize;
        p.status = status;
        p.exception = exception;
        return p;
    }
}
