// Plain stand-in for the Tencent QQ open SDK (com.tencent.tauth), not served by any registry: stores the permission flag, signs in and shares nothing.
package com.tencent.tauth;

/** QQ open-platform entry point; only the permission flag is kept. */
public final class Tencent {
    private static volatile boolean permissionGranted;

    private Tencent() {
    }

    /** Whether the user has granted the permissions the QQ SDK asks for. */
    public static void setIsPermissionGranted(boolean granted) {
        permissionGranted = granted;
    }
}
