package com.lorvavik.phone.commons.net.model;

/**
 * The envelope of every app API answer without a payload: code 0 is success, any other code is a
 * business failure described by message.
 */
public class BaseResponseResult {
    public int code;
    public String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
