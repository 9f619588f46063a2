package com.lorvavik.mediaplayersdk.player;

import com.lorvavik.mediaplayersdk.media.IPlayerProgressListener;

/**
 * The process-wide audio player: an {@link ISimpleAudioPlayer} that several listeners share.
 */
public interface IAudioPlayerServer extends ISimpleAudioPlayer {

    void removePlayStatelistener(IPlayerStateListener listener);

    void removeProgressListener(IPlayerProgressListener listener);
}
