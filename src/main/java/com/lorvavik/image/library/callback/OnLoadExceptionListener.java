/*
 * Callback told of a failed load: its uri and a cause that may be null.
 */
package com.lorvavik.image.library.callback;

import android.net.Uri;

/**
 * Desc 加载失败监听（throwable 可能为空）
 */
public interface OnLoadExceptionListener {
    void onLoadFailed(Uri uri, Throwable throwable);
}
