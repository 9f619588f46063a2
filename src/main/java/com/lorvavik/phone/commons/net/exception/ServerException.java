package com.lorvavik.phone.commons.net.exception;

/**
 * The server answered with a non-success code; message and displayMessage carry its message.
 */
public class ServerException extends RuntimeException {
    private final int code;
    private final String displayMessage;

    public ServerException(int code, String message) {
        super(message);
        this.code = code;
        this.displayMessage = message;
    }

    public int getCode() {
        return code;
    }

    public String getDisplayMessage() {
        return displayMessage;
    }
}
