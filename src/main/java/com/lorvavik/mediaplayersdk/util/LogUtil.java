package com.lorvavik.mediaplayersdk.util;

import android.util.Log;

/**
 * The player's log, written to the Android log.
 */
public class LogUtil {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
