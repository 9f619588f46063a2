// Stand-in for com.lzy.okgo (not served by any registry): the outcome handed to a callback,
// either a converted body or the exception that stopped the request.
package com.lzy.okgo.model;

public final class Response<T> {

    private final T body;
    private final Throwable exception;

    private Response(T body, Throwable exception) {
        this.body = body;
        this.exception = exception;
    }

    public static <T> Response<T> success(T body) {
        return new Response<>(body, null);
    }

    public static <T> Response<T> error(Throwable exception) {
        return new Response<>(null, exception);
    }

    /** The converted body; null after an error. */
    public T body() {
        return body;
    }

    /** What stopped the request; null after a success. */
    public Throwable getException() {
        return exception;
    }
}
