/*
 * Callback that receives a loaded bitmap, which may be null.
 */
package com.lorvavik.image.library.callback;

import android.graphics.Bitmap;

/**
 * Desc 加载bitmap监听（bitmap 可能为空）
 */
public interface OnLoadBitmapListener {
    void onLoadBitmap(Bitmap bitmap);
}
