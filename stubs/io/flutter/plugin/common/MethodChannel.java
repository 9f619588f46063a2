// Plain stand-in for the Flutter engine (io.flutter), not served by any registry: no Dart side and no messenger; invokeMethod is delivered locally, at once, to the handler set with setMethodCallHandler.
package io.flutter.plugin.common;

import android.util.Log;

/**
 * A named channel working in-process. invokeMethod(..) builds a MethodCall and hands it, on the
 * calling thread, to the handler set with setMethodCallHandler(..); with no handler set, the
 * result (if any) is told notImplemented(). Exceptions thrown by the handler are logged and reach
 * the result as error("error", message, null).
 */
public class MethodChannel {

    /** Receives the calls delivered on a channel. */
    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    /** The answer to one call: exactly one of these is expected. */
    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    private final String name;
    private volatile MethodCallHandler handler;

    public MethodChannel(String name) {
        if (name == null) {
            throw new IllegalArgumentException("channel name must not be null");
        }
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        this.handler = handler;
    }

    public void invokeMethod(String method, Object arguments) {
        invokeMethod(method, arguments, null);
    }

    public void invokeMethod(String method, Object arguments, Result callback) {
        MethodCallHandler h = handler;
        Result result = callback != null ? callback : IGNORE;
        if (h == null) {
            result.notImplemented();
            return;
        }
        try {
            h.onMethodCall(new MethodCall(method, arguments), result);
        } catch (RuntimeException e) {
            Log.e("MethodChannel#" + name, "Failed to handle method call " + method, e);
            result.error("error", e.getMessage(), null);
        }
    }

    @Override
    public String toString() {
        return "MethodChannel(" + name + ")";
    }

    private static final Result IGNORE = new Result() {
        @Override
        public void success(Object result) {
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
        }

        @Override
        public void notImplemented() {
        }
    };
}
