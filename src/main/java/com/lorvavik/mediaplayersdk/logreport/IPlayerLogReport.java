package com.lorvavik.mediaplayersdk.logreport;

import java.util.Map;

/**
 * Receives the events of a player it was registered with (MediaPlayer.registerLogReport).
 */
public interface IPlayerLogReport {

    /**
     * @param event  the event name, e.g. "play", "pause", "seek"
     * @param values the event's values: url, positions and durations in ms, flags
     */
    void onReport(String event, Map<String, Object> values);
}
