// Plain stand-in for the TinkerPatch hot-patch service (com.tinkerpatch), not served by any registry: the app is not started by a Tinker loader, so there is no ApplicationLike to give.
package com.tinkerpatch.sdk.loader;

import com.tencent.tinker.entry.ApplicationLike;

/** Gives the ApplicationLike a Tinker loader application created; none here. */
public final class TinkerPatchApplicationLike {
    private TinkerPatchApplicationLike() {
    }

    /** Null: the application (TeacherApplication) is not started through a Tinker loader. */
    public static ApplicationLike getTinkerPatchApplicationLike() {
        return null;
    }
}
