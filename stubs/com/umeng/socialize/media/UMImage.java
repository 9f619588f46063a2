// Plain stand-in for the UMeng share SDK (com.umeng.socialize), not served by any registry: keeps the image it is given, uploads nothing.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

/** An image for a share: a bitmap or a drawable resource id. */
public class UMImage {
    private final Bitmap bitmap;
    private final int resId;

    public UMImage(Context context, Bitmap bitmap) {
        this.bitmap = bitmap;
        this.resId = 0;
    }

    public UMImage(Context context, int resId) {
        this.bitmap = null;
        this.resId = resId;
    }
}
