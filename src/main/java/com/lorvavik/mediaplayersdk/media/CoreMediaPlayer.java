/*
 * Owns one ijk player at a time and draws it on this TextureView's surface. setVideoPath stores
 * the path and opens the source: the old player is released, a new one is configured from the
 * stored settings and prepared asynchronously. The player's prepared, completion, error, info and
 * buffering callbacks update the state and forward to the listeners set on this view. The surface
 * may come before or after the player, and whichever arrives second joins them. While playing, a
 * main-thread handler gives the position to the progress listener every 500 ms.
 */
package com.lorvavik.mediaplayersdk.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.lorvavik.mediaplayersdk.player.IjkPlayerFactory;
import com.lorvavik.mediaplayersdk.render.IMediaSurfaceUpdateListener;
import com.lorvavik.mediaplayersdk.util.LogUtil;
import com.lorvavik.mediaplayersdk.util.MediaUtil;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The video view under MediaPlayer: one ijk player drawn on this view's surface. States: -1 error,
 * 0 idle, 1 preparing, 2 prepared, 3 playing, 4 paused, 5 completed. Calls made before the source
 * is prepared are kept as the target state (and seek position) and applied once it is.
 */
public class CoreMediaPlayer extends TextureView implements TextureView.SurfaceTextureListener {
    /**
     * getState and getTargetState return these codes as plain ints, so callers compare against the
     * numbers.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;
    /**
     * Milliseconds between progress callbacks.
     */
    private static final long PROGRESS_PERIOD = 500;

    /**
     * Null before the first open, after release, and when opening stopped at the mobile network
     * check.
     */
    private IjkMediaPlayer mPlayer;
    private String mPath;
    /**
     * mCurrentState is what the player is in now; mTargetState is what the caller last asked for,
     * and onPrepared carries it out.
     */
    private int mCurrentState = STATE_IDLE;
    private int mTargetState = STATE_IDLE;
    /**
     * A seek in ms stored while not in a playback state. 0 means none is pending, so seeking to 0
     * before prepare is not replayed.
     */
    private int mSeekWhenPrepared;
    private int mBufferPercentage;
    private boolean mLooping;
    private boolean mHcodeEnable;
    /**
     * True by default, so a remote source on a mobile network stops at the check in openVideo
     * until the caller sets this false.
     */
    private boolean mMobileNetworkEnable = true;
    private String mFrom;
    private float mSpeed = 1.0f;
    private Surface mSurface;

    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private IMediaPlayer.OnCompletionListener mOnCompletionListener;
    private IMediaPlayer.OnErrorListener mOnErrorListener;
    private IMediaSurfaceUpdateListener mSurfaceUpdateListener;
    private IPlayerListener mIPlayerListener;
    private IPlayerProgressListener mProgressListener;
    private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener;

    /**
     * Main looper, so progress callbacks run on the main thread whichever thread started playback.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mProgressRunnable = new Runnable() {
        @Override
        public void run() {
            // When not playing, a tick reports nothing but still reschedules; only stopProgress
            // ends the loop.
            if (mProgressListener != null && isPlaying()) {
                mProgressListener.onProgress(getCurrentPosition());
            }
            mHandler.postDelayed(this, PROGRESS_PERIOD);
        }
    };

    public CoreMediaPlayer(Context context) {
        super(context);
        // Listening to its own texture lets the view give the surface to the player when the
        // surface appears.
        setSurfaceTextureListener(this);
    }

    public CoreMediaPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setVideoPath(String path) {
        mPath = path;
        // A new path drops any seek pending for the previous source.
        mSeekWhenPrepared = 0;
        openVideo();
    }

    private void openVideo() {
        // With an empty path, nothing changes and any current player keeps running.
        if (TextUtils.isEmpty(mPath)) {
            return;
        }
        // release(false) frees the previous player but keeps mTargetState, so a start() called
        // before setVideoPath still plays the new source once it is prepared.
        release(false);
        mBufferPercentage = 0;
        // A remote source on a mobile network waits for the user to agree (setMobileNetworkEnable(false)).
        // The listener hears of it after the caller's own state change (MediaPlayer.play shows
        // buffering right after setVideoPath), as a player's events come.
        if (mMobileNetworkEnable && mPath.startsWith("http") && MediaUtil.isMobileNetworkConnected(getContext())) {
            if (mIPlayerListener != null) {
                post(mIPlayerListener::onMobileNetwork);
            }
            // The early return leaves mPlayer null and the state IDLE, so start and seekTo only
            // record targets until setVideoPath is called again after
            // setMobileNetworkEnable(false).
            return;
        }
        // Focus is requested just before a player is created, and release gives it up only when a
        // player existed, so each request has one matching release.
        MediaUtil.requestSystemAudioFocus(getContext(), mAudioFocusChangeListener);
        mPlayer = IjkPlayerFactory.getPlayer(IjkPlayerFactory.PLAYER_TYPE.MEDIA_PLAYER);
        if (mHcodeEnable) {
            // The options go on the fresh player before its data source is set, since each new
            // player starts without them.
            mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);
        }
        if (!TextUtils.isEmpty(mFrom)) {
            // The header line ends in CRLF, as HTTP header lines do; mFrom "app" sends the line
            // from: app.
            mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "headers", "from: " + mFrom + "\r\n");
        }
        // Looping is read only here, so setLooping affects the next source, not the one playing.
        mPlayer.setLooping(mLooping);
        mPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // PREPARED is set first, so the seekTo and start calls below pass
                // isInPlaybackState instead of being stored again.
                mCurrentState = STATE_PREPARED;
                // Speed 1.0 is left as it is; any other stored speed is applied once the source is
                // ready.
                if (mSpeed != 1.0f) {
                    mPlayer.setSpeed(mSpeed);
                }
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(mp);
                }
                // The pending seek runs before start, so playback begins from the stored position.
                if (mSeekWhenPrepared != 0) {
                    seekTo(mSeekWhenPrepared);
                }
                // Target PLAYING starts playback, target PAUSED marks the player paused without
                // starting it, and any other target leaves it PREPARED.
                if (mTargetState == STATE_PLAYING) {
                    start();
                } else if (mTargetState == STATE_PAUSED) {
                    mCurrentState = STATE_PAUSED;
                }
            }
        });
        mPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                mCurrentState = STATE_PLAYBACK_COMPLETED;
                // Setting the target too means a source opened after completion stays PREPARED
                // until start is called.
                mTargetState = STATE_PLAYBACK_COMPLETED;
                stopProgress();
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(mp);
                }
            }
        });
        mPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                // Player errors and a failed setDataSource share onPlayerError.
                return onPlayerError(mp, what, extra);
            }
        });
        mPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                // Without an IPlayerListener every info event is dropped, including the surface
                // update on the first video frame.
                if (mIPlayerListener == null) {
                    return true;
                }
                if (IMediaPlayer.MEDIA_INFO_BUFFERING_START == what) {
                    mIPlayerListener.onBufferingStart();
                } else if (IMediaPlayer.MEDIA_INFO_BUFFERING_END == what) {
                    mIPlayerListener.onBufferingend();
                } else if (IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START == what) {
                    mIPlayerListener.onVideoRenderingStart();
                    // The first video frame also counts as a surface update.
                    onSurfaceUpdate();
                } else if (IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START == what) {
                    mIPlayerListener.onAudioRenderingStart();
                }
                return true;
            }
        });
        mPlayer.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(IMediaPlayer mp, int percent) {
                // Kept for getBufferPercentage until the next update or a new open, which resets
                // it to 0.
                mBufferPercentage = percent;
            }
        });
        // If the surface already exists it is attached now; otherwise onSurfaceTextureAvailable
        // attaches it later.
        if (mSurface != null) {
            mPlayer.setSurface(mSurface);
        }
        try {
            mPlayer.setDataSource(mPath);
            mPlayer.prepareAsync();
            // PREPARING is set only after both calls return without throwing.
            mCurrentState = STATE_PREPARING;
        } catch (IOException e) {
            LogUtil.e("playerdev", "openVideo: " + e.getMessage());
            // A failed data source goes through the same error path, with a null player, what 1
            // and extra 0.
            onPlayerError(null, 1, 0);
        }
    }

    /**
     * Both states go to ERROR, so a pending start is dropped and only a new setVideoPath can play
     * again.
     */
    private boolean onPlayerError(IMediaPlayer mp, int what, int extra) {
        mCurrentState = STATE_ERROR;
        mTargetState = STATE_ERROR;
        stopProgress();
        if (mOnErrorListener != null) {
            mOnErrorListener.onError(mp, what, extra);
        }
        return true;
    }

    private boolean isInPlaybackState() {
        // True only for PREPARED, PLAYING, PAUSED or COMPLETED with a live player; only then do
        // calls reach mPlayer.
        return mPlayer != null && mCurrentState != STATE_ERROR && mCurrentState != STATE_IDLE
                && mCurrentState != STATE_PREPARING;
    }

    public void start() {
        if (isInPlaybackState()) {
            mPlayer.start();
            mCurrentState = STATE_PLAYING;
            startProgress();
            // The Android player reports no audio rendering start of its own.
            if (mIPlayerListener != null && MediaUtil.isAudio(mPath)) {
                mIPlayerListener.onAudioRenderingStart();
            }
        }
        // The target is set in every case, so a start before prepare is carried out by onPrepared.
        mTargetState = STATE_PLAYING;
    }

    public void pause() {
        // Only a player that is playing is paused, but progress stops and the target becomes
        // PAUSED regardless, so a pause before prepare keeps the source from starting once it is
        // ready.
        if (isInPlaybackState() && mPlayer.isPlaying()) {
            mPlayer.pause();
            mCurrentState = STATE_PAUSED;
        }
        stopProgress();
        mTargetState = STATE_PAUSED;
    }

    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            // Seeks now and clears the pending seek; otherwise the position waits for onPrepared.
            mPlayer.seekTo(msec);
            mSeekWhenPrepared = 0;
        } else {
            mSeekWhenPrepared = msec;
        }
    }

    /**
     * Stops and frees the player; with clearTargetState the wish to play is dropped too.
     */
    public void release(boolean clearTargetState) {
        if (mPlayer != null) {
            // The player is reset, then released, then dropped, so later calls see no player.
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
            MediaUtil.releaseSystemAudioFocus(getContext(), mAudioFocusChangeListener);
        }
        mCurrentState = STATE_IDLE;
        // stopPlayback clears the target; openVideo keeps it, so a wish to play survives a change
        // of source.
        if (clearTargetState) {
            mTargetState = STATE_IDLE;
        }
        stopProgress();
    }

    public void stopPlayback() {
        if (mPlayer != null) {
            // The player is stopped before release(true) frees it.
            mPlayer.stop();
        }
        release(true);
    }

    public int getState() {
        return mCurrentState;
    }

    public int getTargetState() {
        return mTargetState;
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mPlayer.isPlaying();
    }

    /** -1 until the source is prepared. */
    public int getDuration() {
        // Duration in ms, cast to int.
        return isInPlaybackState() ? (int) mPlayer.getDuration() : -1;
    }

    public int getCurrentPosition() {
        // 0 while not in a playback state, e.g. while preparing.
        return isInPlaybackState() ? (int) mPlayer.getCurrentPosition() : 0;
    }

    public int getBufferPercentage() {
        // The last reported percent while a player exists; 0 without one.
        return mPlayer != null ? mBufferPercentage : 0;
    }

    /** The frame on screen, or null while there is no surface. */
    public Bitmap getThubmnail() {
        // isAvailable is true once the surface texture exists, and getBitmap copies the frame
        // currently shown.
        return isAvailable() ? getBitmap() : null;
    }

    public void setLooping(boolean looping) {
        mLooping = looping;
    }

    public void setHcodeEnable(boolean hcodeEnable) {
        mHcodeEnable = hcodeEnable;
    }

    public void setHeadFrom(String from) {
        mFrom = from;
    }

    public void setMobileNetworkEnable(boolean mobileNetworkEnable) {
        mMobileNetworkEnable = mobileNetworkEnable;
    }

    public void setSpeed(float speed) {
        mSpeed = speed;
        // Applied now in a playback state; otherwise onPrepared applies it, unless it is 1.0.
        if (isInPlaybackState()) {
            mPlayer.setSpeed(speed);
        }
    }

    public void setAudioFocusChangeListener(AudioManager.OnAudioFocusChangeListener listener) {
        mAudioFocusChangeListener = listener;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setSurfaceUpdateListener(IMediaSurfaceUpdateListener listener) {
        mSurfaceUpdateListener = listener;
    }

    public void setmIPlayerListener(IPlayerListener listener) {
        mIPlayerListener = listener;
    }

    public void setOnProgressListener(IPlayerProgressListener listener) {
        mProgressListener = listener;
    }

    private void startProgress() {
        // Removing first means repeated start calls keep a single loop instead of stacking two.
        mHandler.removeCallbacks(mProgressRunnable);
        mHandler.post(mProgressRunnable);
    }

    private void stopProgress() {
        mHandler.removeCallbacks(mProgressRunnable);
    }

    private void onSurfaceUpdate() {
        if (mSurfaceUpdateListener != null) {
            mSurfaceUpdateListener.onSurfaceUpdate();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // If a player exists it gets the surface now; otherwise openVideo attaches it to the next
        // player.
        mSurface = new Surface(surfaceTexture);
        if (mPlayer != null) {
            mPlayer.setSurface(mSurface);
        }
        onSurfaceUpdate();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        onSurfaceUpdate();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // The player lets go of the surface before the surface is released, and returning true
        // lets the TextureView release its SurfaceTexture.
        if (mPlayer != null) {
            mPlayer.setSurface(null);
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        // Each new frame is reported to the surface listener.
        onSurfaceUpdate();
    }
}
