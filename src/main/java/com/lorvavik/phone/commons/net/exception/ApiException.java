package com.lorvavik.phone.commons.net.exception;

/**
 * A request that failed before the server could answer (network, HTTP status, parsing), with one
 * of ExceptionHandle's codes and a text to show.
 */
public class ApiException extends Exception {
    private final int code;
    private String displayMessage;

    public ApiException(Throwable cause, int code) {
        super(cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getDisplayMessage() {
        return displayMessage;
    }

    public void setDisplayMessage(String displayMessage) {
        this.displayMessage = displayMessage;
    }
}
