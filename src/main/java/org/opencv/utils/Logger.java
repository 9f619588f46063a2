/*
 * Writes log lines at four levels under the fixed TAG, formatting the message only when arguments
 * are given.
 */
package org.opencv.utils;

import android.util.Log;

/** Logs the scanner's steps under one tag; messages may carry String.format arguments. */
public final class Logger {
    private static final String TAG = "ocr";

    private static String format(String message, Object... args) {
        // Without arguments the message is passed through as it is, so a stray % in it is not read
        // as a format specifier.
        return args.length > 0 ? String.format(message, args) : message;
    }

    public void d(String message, Object... args) {
        Log.d(TAG, format(message, args));
    }

    public void i(String message, Object... args) {
        Log.i(TAG, format(message, args));
    }

    public void w(String message, Object... args) {
        Log.w(TAG, format(message, args));
    }

    public void e(Throwable t, String message, Object... args) {
        Log.e(TAG, format(message, args), t);
    }
}
