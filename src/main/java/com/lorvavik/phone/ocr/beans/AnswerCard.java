package com.lorvavik.phone.ocr.beans;

/**
 * One page of a student's answer card: what the server tells of the card a QR code names
 * (publishId, resId, pageIndex of pageCount), the local photo (fileUrl, fileName) and, once
 * uploaded, where it is stored (fileServerUrl, hash). fail marks a page whose upload is pending.
 */
public class AnswerCard {
    private String publishId;
    private String resId;
    private int pageIndex;
    private int pageCount;
    private String fileUrl;
    private String fileName;
    private String fileServerUrl;
    private String domainName;
    private String hash;
    private boolean fail = true;

    public String getPublishId() {
        return publishId;
    }

    public String getResId() {
        return resId;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getPageCount() {
        return pageCount;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileServerUrl() {
        return fileServerUrl;
    }

    public void setFileServerUrl(String fileServerUrl) {
        this.fileServerUrl = fileServerUrl;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public boolean isFail() {
        return fail;
    }

    public void setFail(boolean fail) {
        this.fail = fail;
    }
}
