// Plain stand-in for the UMeng share SDK (com.umeng.socialize), not served by any registry: the callback the app implements.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

/** Outcome of one share. */
public interface UMShareListener {
    void onStart(SHARE_MEDIA platform);

    void onResult(SHARE_MEDIA platform);

    void onError(SHARE_MEDIA platform, Throwable t);

    void onCancel(SHARE_MEDIA platform);
}
