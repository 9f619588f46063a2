/*
 * Unchecked exception that adds one boolean, useQueue, to the usual message and cause; only the
 * (String, boolean) constructor sets it, so every other constructor leaves isUseQueue returning
 * false.
 */
package com.lorvavik.downloadlib.exception;

public class FileCorruptedException extends RuntimeException {

    private boolean useQueue;

    public FileCorruptedException() {
    }

    public FileCorruptedException(String message, boolean useQueue) {
        super(message);
        this.useQueue = useQueue;
    }

    public FileCorruptedException(Throwable cause) {
        super(cause);
    }

    public FileCorruptedException(String message) {
        super(message);
    }

    public FileCorruptedException(String message, Throwable cause) {
        super(message, cause);
    }

    public boolean isUseQueue() {
        return useQueue;
    }
}
