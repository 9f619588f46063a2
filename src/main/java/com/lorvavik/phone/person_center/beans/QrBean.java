package com.lorvavik.phone.person_center.beans;

/**
 * A class invite QR code from api/teacherApp/toolkit/qr/create: the link it encodes and the names
 * shown under it.
 */
public class QrBean {
    private String className;
    private String schoolName;
    private String url;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getUrl() {
        return url;
    }
}
