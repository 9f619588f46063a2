package com.lorvavik.mediaplayersdk.player;

import com.lorvavik.mediaplayersdk.media.IPlayerProgressListener;

/**
 * A player for one audio url at a time. States: -1 error, 0 idle, 1 preparing, 2 prepared,
 * 3 playing, 4 paused, 5 completed.
 */
public interface ISimpleAudioPlayer {

    void setCacheEnable(boolean cacheEnable);

    void play(String url);

    void pause();

    void stop();

    void seekTo(int msec);

    int getDuration();

    int getState();

    String getUrl();

    void setPlayStatelistener(IPlayerStateListener listener);

    void setProgressListener(IPlayerProgressListener listener);

    boolean isPlaying();

    int getCurrentPosition();
}
