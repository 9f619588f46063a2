// Plain stand-in for the ijkplayer media engine (tv.danmaku.ijk.media.player), not served by any registry (it is native code): the player interface with its listeners and info codes.
package tv.danmaku.ijk.media.player;

/** A media player as its listeners see it. Info codes are those of android.media.MediaPlayer. */
public interface IMediaPlayer {
    int MEDIA_INFO_VIDEO_RENDERING_START = 3;
    int MEDIA_INFO_BUFFERING_START = 701;
    int MEDIA_INFO_BUFFERING_END = 702;
    /** ijk's own code: the first audio frame was played. */
    int MEDIA_INFO_AUDIO_RENDERING_START = 10002;

    /** Length of the media in milliseconds, 0 when unknown. */
    long getDuration();

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(IMediaPlayer mp, int percent);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }
}
