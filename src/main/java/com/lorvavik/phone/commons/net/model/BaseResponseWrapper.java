package com.lorvavik.phone.commons.net.model;

/**
 * The envelope of an app API answer with its payload in data.
 */
public class BaseResponseWrapper<T> extends BaseResponseResult {
    public T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
