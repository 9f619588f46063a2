/*
 * Maps a download URL to the file name used in the cache folder.
 */
package com.lorvavik.downloadlib;

public interface FileNameGenerator {
    String generateFileName(String url);
}
