/*
 * Playback event callbacks, each tagged with the URL; AudioPlayerServer repeats every event to all
 * listeners registered with it.
 */
package com.lorvavik.mediaplayersdk.player;

public interface IPlayerStateListener {

    void onPrepared(String url);

    void onStart(String url);

    void onStop(String url);

    void onPause(String url);

    void onCompletion(String url);

    void onBufferStart(String url);

    void onBufferEnd(String url);

    void onBufferPercentage(String url, int percentage);

    /**
     * errorCode is an int; the same package declares negative error codes in IPlayerErrorCode.
     */
    void onError(String url, String msg, int errorCode);
}
