// Plain stand-in for the TinkerPatch hot-patch service (com.tinkerpatch), not served by any registry: keeps its settings, fetches and applies no patch (no network).
package com.tinkerpatch.sdk;

import com.tencent.tinker.entry.ApplicationLike;

/** Hot-patch client: init(..) once, then with(). No patch is ever loaded, so the version is 0. */
public final class TinkerPatch {
    private static volatile TinkerPatch instance;

    private final ApplicationLike applicationLike;
    private boolean rollbackOnScreenOff;
    private boolean restartOnScreenOff;
    private int fetchIntervalHours;

    private TinkerPatch(ApplicationLike applicationLike) {
        this.applicationLike = applicationLike;
    }

    /** Sets up the client; the ApplicationLike may be null (no Tinker loader). */
    public static synchronized TinkerPatch init(ApplicationLike applicationLike) {
        if (instance == null) {
            instance = new TinkerPatch(applicationLike);
        }
        return instance;
    }

    public static TinkerPatch with() {
        TinkerPatch p = instance;
        if (p == null) {
            throw new IllegalStateException("TinkerPatch.init(..) must be called first");
        }
        return p;
    }

    public TinkerPatch reflectPatchLibrary() {
        return this;
    }

    public TinkerPatch setPatchRollbackOnScreenOff(boolean rollback) {
        this.rollbackOnScreenOff = rollback;
        return this;
    }

    public TinkerPatch setPatchRestartOnSrceenOff(boolean restart) {
        this.restartOnScreenOff = restart;
        return this;
    }

    public TinkerPatch setFetchPatchIntervalByHours(int hours) {
        this.fetchIntervalHours = hours;
        return this;
    }

    /** Version of the loaded patch: 0, none is loaded. */
    public int getPatchVersion() {
        return 0;
    }

    /** Would ask the patch server now and then every interval; no server here, so nothing. */
    public void fetchPatchUpdateAndPollWithInterval() {
    }
}
