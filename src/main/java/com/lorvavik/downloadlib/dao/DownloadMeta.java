package com.lorvavik.downloadlib.dao;

/**
 * The download record (greenDAO entity of DownloadMetaDao): url (key), eTag, file path, bytes
 * written (start) and full size (total). MetaEntity is this record; MetaModel carries the same
 * fields with the file as a File.
 */
public class DownloadMeta {

    private String url;
    private String eTag;
    private String file;
    private Long start;
    private Long total;

    public DownloadMeta() {
    }

    public DownloadMeta(String url, String eTag, String file, Long start, Long total) {
        this.url = url;
        this.eTag = eTag;
        this.file = file;
        this.start = start;
        this.total = total;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getETag() {
        return eTag;
    }

    public void setETag(String eTag) {
        this.eTag = eTag;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public Long getStart() {
        return start;
    }

    public void setStart(Long start) {
        this.start = start;
    }

    public Long getTotal() {
        return total;
    }

    public void setTotal(Long total) {
        this.total = total;
    }
}
