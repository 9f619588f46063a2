/*
 * Adds to DownloadListener an onDelete callback that receives a string tag.
 */
package com.lorvavik.downloadlib;

public interface StateListener extends DownloadListener {
    void onDelete(String tag);
}
