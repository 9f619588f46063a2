/*
 * Plain fields with getters and setters and no checks. start and total are primitive longs, so a
 * value that was never set reads as 0 rather than null.
 */
package com.lorvavik.downloadlib.meta;

import java.io.File;

/**
 * The download record while a FileDownloader works on it (see dao.DownloadMeta), with the file
 * as a File.
 */
public class MetaModel {

    private String url;
    private String eTag;
    private File file;
    /**
     * The number of bytes already written, where a resumed download continues; it is 0 for a new
     * record.
     */
    private long start;
    private long total;

    public MetaModel(String url) {
        this.url = url;
    }

    /**
     * Copies field by field; the File reference is shared, which File's immutability allows, and
     * setters on either copy leave the other unchanged. DownloadManager.get hands such copies out.
     */
    public MetaModel(MetaModel other) {
        this.url = other.url;
        this.eTag = other.eTag;
        this.file = other.file;
        this.start = other.start;
        this.total = other.total;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String geteTag() {
        return eTag;
    }

    public void seteTag(String eTag) {
        this.eTag = eTag;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }
}
