package com.lorvavik.mediaplayersdk.media;

/**
 * Receives the playback position in milliseconds while playing.
 */
public interface IPlayerProgressListener {

    void onProgress(int progress);
}
