// Plain stand-in for the UMeng share SDK (com.umeng.socialize), not served by any registry: a plain settings holder.
package com.umeng.socialize;

/** Share/sign-in settings handed to UMShareAPI.setShareConfig. */
public class UMShareConfig {
    private boolean needAuthOnGetUserInfo;

    /** Whether getting user info asks the user to authorise first. */
    public UMShareConfig isNeedAuthOnGetUserInfo(boolean need) {
        this.needAuthOnGetUserInfo = need;
        return this;
    }
}
