// Plain stand-in for the UMeng share SDK (com.umeng.socialize), not served by any registry: keeps the platform keys in memory, talks to no platform.
package com.umeng.socialize;

/** App keys and file-provider authorities of the share platforms, kept as given. */
public final class PlatformConfig {
    private static volatile String weixinId;
    private static volatile String weixinSecret;
    private static volatile String wxFileProvider;
    private static volatile String qqZoneId;
    private static volatile String qqZoneKey;
    private static volatile String qqFileProvider;

    private PlatformConfig() {
    }

    public static void setWeixin(String appId, String appSecret) {
        weixinId = appId;
        weixinSecret = appSecret;
    }

    public static void setWXFileProvider(String authority) {
        wxFileProvider = authority;
    }

    public static void setQQZone(String appId, String appKey) {
        qqZoneId = appId;
        qqZoneKey = appKey;
    }

    public static void setQQFileProvider(String authority) {
        qqFileProvider = authority;
    }
}
