package com.lorvavik.mediaplayersdk.cache;

import android.content.Context;

/**
 * Maps a media url to the address the player opens when caching is on. There is no local caching
 * proxy in this build, so the player reads straight from the source url.
 */
public class CacheProxyManager {

    private static CacheProxyManager sInstance;

    private CacheProxyManager() {
    }

    public static synchronized CacheProxyManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CacheProxyManager();
        }
        return sInstance;
    }

    public String getProxyUrl(String url) {
        return url;
    }
}
