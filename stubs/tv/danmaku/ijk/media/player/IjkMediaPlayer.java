// Plain stand-in for the ijkplayer media engine (tv.danmaku.ijk.media.player), not served by any registry (it is native code): hands playback on to android.media.MediaPlayer; options are kept, only start-on-prepared acts.
package tv.danmaku.ijk.media.player;

import android.media.MediaPlayer;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Player on android.media.MediaPlayer. Like ijk, it starts by itself once prepared unless the
 * player option "start-on-prepared" is 0, and calls made in a state the Android player refuses
 * are ignored (positions read as 0) instead of throwing.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    private static final String TAG = "IjkMediaPlayer";

    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;

    public static final int IJK_LOG_ERROR = 6;

    /** Pixel format fourcc 'RV32'. */
    public static final int SDL_FCC_RV32 = 0x32335652;

    private static volatile int logLevel = IJK_LOG_ERROR;

    private final MediaPlayer player = new MediaPlayer();
    private final Map<String, Long> options = new HashMap<>();
    private final Map<String, String> stringOptions = new HashMap<>();
    private volatile OnPreparedListener preparedListener;

    public IjkMediaPlayer() {
        player.setOnPreparedListener(mp -> {
            Long startOnPrepared = options.get(OPT_CATEGORY_PLAYER + ":start-on-prepared");
            if (startOnPrepared == null || startOnPrepared != 0) {
                start();
            }
            OnPreparedListener listener = preparedListener;
            if (listener != null) {
                listener.onPrepared(this);
            }
        });
    }

    /**
     * Only decides whether refused calls are written to the Android log, where ijkplayer's version
     * sets the log level of its native engine.
     */
    public static void native_setLogLevel(int level) {
        logLevel = level;
    }

    public void setOption(int category, String name, long value) {
        options.put(category + ":" + name, value);
    }

    /**
     * String options are stored here and never read, while ijkplayer hands them to its native
     * engine.
     */
    public void setOption(int category, String name, String value) {
        stringOptions.put(category + ":" + name, value);
    }

    public void setSurface(Surface surface) {
        player.setSurface(surface);
    }

    public void setLooping(boolean looping) {
        player.setLooping(looping);
    }

    /** Playback speed, 1 for normal; ignored where the Android player can't change it. */
    public void setSpeed(float speed) {
        try {
            player.setPlaybackParams(player.getPlaybackParams().setSpeed(speed));
        } catch (IllegalStateException | IllegalArgumentException e) {
            refused("setSpeed", new IllegalStateException(e));
        }
    }

    public void setAudioStreamType(int streamType) {
        player.setAudioStreamType(streamType);
    }

    /**
     * ijkplayer lets IllegalArgumentException, IllegalStateException and SecurityException out of
     * this call unchanged, but here each is wrapped in an IOException.
     */
    public void setDataSource(String path) throws IOException {
        try {
            player.setDataSource(path);
        } catch (IllegalArgumentException | IllegalStateException | SecurityException e) {
            throw new IOException("cannot open " + path, e);
        }
    }

    public void prepareAsync() {
        player.prepareAsync();
    }

    public void start() {
        try {
            player.start();
        } catch (IllegalStateException e) {
            refused("start", e);
        }
    }

    public void pause() {
        try {
            player.pause();
        } catch (IllegalStateException e) {
            refused("pause", e);
        }
    }

    public void stop() {
        try {
            player.stop();
        } catch (IllegalStateException e) {
            refused("stop", e);
        }
    }

    public void seekTo(long msec) {
        try {
            // The Android player takes an int of milliseconds, so a position past
            // Integer.MAX_VALUE is clamped here, where ijkplayer takes the long as given.
            player.seekTo((int) Math.min(msec, Integer.MAX_VALUE));
        } catch (IllegalStateException e) {
            refused("seekTo", e);
        }
    }

    public void reset() {
        player.reset();
    }

    public void release() {
        player.release();
    }

    public boolean isPlaying() {
        try {
            return player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    @Override
    public long getDuration() {
        try {
            return Math.max(0, player.getDuration());
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    public long getCurrentPosition() {
        try {
            return Math.max(0, player.getCurrentPosition());
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        this.preparedListener = listener;
    }

    public void setOnCompletionListener(final OnCompletionListener listener) {
        player.setOnCompletionListener(listener == null ? null : mp -> listener.onCompletion(this));
    }

    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
        player.setOnBufferingUpdateListener(
                listener == null ? null : (mp, percent) -> listener.onBufferingUpdate(this, percent));
    }

    public void setOnErrorListener(final OnErrorListener listener) {
        player.setOnErrorListener(
                listener == null ? null : (mp, what, extra) -> listener.onError(this, what, extra));
    }

    public void setOnInfoListener(final OnInfoListener listener) {
        player.setOnInfoListener(
                listener == null ? null : (mp, what, extra) -> listener.onInfo(this, what, extra));
    }

    private static void refused(String call, IllegalStateException e) {
        if (logLevel <= IJK_LOG_ERROR) {
            Log.w(TAG, call + " ignored in this player state", e);
        }
    }
}
