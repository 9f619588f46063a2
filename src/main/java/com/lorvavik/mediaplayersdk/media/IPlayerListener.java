package com.lorvavik.mediaplayersdk.media;

/**
 * Playback events of {@link CoreMediaPlayer} beyond prepared, completion and error.
 */
public interface IPlayerListener {

    void onBufferingStart();

    void onBufferingend();

    void onVideoRenderingStart();

    void onAudioRenderingStart();

    /** The source is remote and only a mobile network is up; playback did not start. */
    void onMobileNetwork();

    /** The network came back after a drop; playback should resume at position. */
    void onReconnect(int position);
}
