// Plain stand-in for the UMeng share SDK (com.umeng.socialize), not served by any registry: one per process, keeps its config, no platform app is ever started so no activity result is awaited.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

/** Entry point of the share service: holds the share config, ignores activity results. */
public final class UMShareAPI {
    private static UMShareAPI instance;
    private volatile UMShareConfig shareConfig = new UMShareConfig();

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void setShareConfig(UMShareConfig config) {
        if (config != null) {
            this.shareConfig = config;
        }
    }

    /** Results of platform apps this stand-in never starts: nothing to complete. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
