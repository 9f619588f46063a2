/*
 * Turns each player action into an event name and an ordered map of values, then passes them to
 * the report registered for the token. Each public method only fixes the event name and the keys;
 * report looks up the token and builds the map. The url, positions, durations, flags and types are
 * passed through as given, with no checks or conversions.
 */
package com.lorvavik.mediaplayersdk.logreport;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends a player's events to the log report registered under its token; without one nothing is
 * sent. Positions and durations are in ms; flag and type tell what started the action.
 */
public class PlayerLogReportUtil {

    public static void doClickPlayReport(Context context, int token, String url, long position, int flag) {
        report(token, "play", "url", url, "position", position, "flag", flag);
    }

    public static void doClickPauseReport(Context context, int token, String url, long position, int flag) {
        report(token, "pause", "url", url, "position", position, "flag", flag);
    }

    public static void doSeekToReport(Context context, int token, String url, long position, int target, int flag) {
        report(token, "seek", "url", url, "position", position, "target", target, "flag", flag);
    }

    public static void doPlayErrorReport(Context context, int token, String url, long position, int flag) {
        report(token, "error", "url", url, "position", position, "flag", flag);
    }

    public static void doStartPlayReport(Context context, int token, String url, long position, long duration) {
        report(token, "start", "url", url, "position", position, "duration", duration);
    }

    public static void doStopPlayReport(Context context, int token, String url, long position, long duration,
                                        int reason, long watched) {
        report(token, "stop", "url", url, "position", position, "duration", duration,
                "reason", reason, "watched", watched);
    }

    public static void doClickFullScreenReport(Context context, int token, String url, int type, boolean fullScreen) {
        report(token, "fullscreen", "url", url, "type", type, "fullScreen", fullScreen);
    }

    public static void doClickResolutionReport(Context context, int token, String url, int type) {
        report(token, "resolution_click", "url", url, "type", type);
    }

    public static void doSelectResolutionReport(Context context, int token, String url, int type) {
        report(token, "resolution_select", "url", url, "type", type);
    }

    /**
     * keyValues alternate key, value, key, value; each key must be a String.
     */
    private static void report(int token, String event, Object... keyValues) {
        IPlayerLogReport report = PlayerLogReportManager.getInstance().getLogReport(token);
        // Without a report for the token the map is never built, so a player with no registration
        // pays only for the lookup.
        if (report == null) {
            return;
        }
        // LinkedHashMap keeps the entries in argument order, so a report sees url first, then the
        // other keys as each method lists them.
        Map<String, Object> values = new LinkedHashMap<>();
        // i + 1 < length takes the arguments two at a time and drops a trailing key that has no
        // value; e.g. five arguments give two entries.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            // A non-String key throws ClassCastException. Primitive values arrive boxed, so a long
            // position is stored as a Long and a boolean as a Boolean.
            values.put((String) keyValues[i], keyValues[i + 1]);
        }
        report.onReport(event, values);
    }
}
