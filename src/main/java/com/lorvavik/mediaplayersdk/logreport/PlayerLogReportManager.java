/*
 * Process-wide registry from a player's int token to its log report. Reporting code looks the
 * token up at each event, so registering or removing a report takes effect at the next event.
 * Registering a token again replaces the earlier report.
 */
package com.lorvavik.mediaplayersdk.logreport;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registered log reports, by the token a player gives them.
 */
public class PlayerLogReportManager {

    private static final PlayerLogReportManager INSTANCE = new PlayerLogReportManager();

    /**
     * ConcurrentHashMap allows registration and lookup from different threads; it rejects null
     * values, so registering a null report throws.
     */
    private final Map<Integer, IPlayerLogReport> mReports = new ConcurrentHashMap<>();

    public static PlayerLogReportManager getInstance() {
        return INSTANCE;
    }

    public void registerLogReport(int token, IPlayerLogReport report) {
        mReports.put(token, report);
    }

    public void unregisterLogReport(int token) {
        mReports.remove(token);
    }

    public IPlayerLogReport getLogReport(int token) {
        return mReports.get(token);
    }
}
