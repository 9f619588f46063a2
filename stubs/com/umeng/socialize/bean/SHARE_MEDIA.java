// Plain stand-in for the UMeng share SDK (com.umeng.socialize), not served by any registry: the platforms the app shares to.
package com.umeng.socialize.bean;

/** Share platforms. */
public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    QQ,
    QZONE
}
