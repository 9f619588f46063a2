/*
 * Unchecked exception offering the four standard constructors and no state beyond the inherited
 * message and cause.
 */
package com.lorvavik.downloadlib.exception;

public class FullQueueException extends RuntimeException {
    public FullQueueException() {
    }

    public FullQueueException(String message) {
        super(message);
    }

    public FullQueueException(String message, Throwable cause) {
        super(message, cause);
    }

    public FullQueueException(Throwable cause) {
        super(cause);
    }
}
