package com.lorvavik.mediaplayersdk.media;

/**
 * Told when playback reaches the end of the media.
 */
public interface IPlayerEndListener {

    void onEnd();
}
