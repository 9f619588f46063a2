/*
 * Plays one audio URL at a time through an IjkMediaPlayer and reports its lifecycle to an optional
 * state listener and progress listener. play() either loads a new URL or resumes the current one.
 * A new load builds a fresh player, wires its callbacks, optionally swaps in a cache proxy URL and
 * prepares asynchronously. Integer codes in mCurrentState and mTargetState tie the callbacks to
 * play, pause and seekTo calls made during preparation. While playing, a scheduled task reports
 * the position each second on the main thread, and a 20 s buffering timer raises an error. stop,
 * completion and errors release the player and audio focus and clear the URL.
 */
package com.lorvavik.mediaplayersdk.player;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lorvavik.mediaplayersdk.cache.CacheProxyManager;
import com.lorvavik.mediaplayersdk.media.IPlayerProgressListener;
import com.lorvavik.mediaplayersdk.util.LogUtil;
import com.lorvavik.mediaplayersdk.util.MediaUtil;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

//使用限制：暂时不支持同时播放多个Uri
public class SimpleAudioPlayer implements ISimpleAudioPlayer {

    /**
     * Delay in ms before the first progress tick; later ticks follow every 1000 ms.
     */
    private static final int TIME_WATCHER_DELAY = 500;
    /**
     * If buffering started and no prepare, buffer end or cancel arrives within 20000 ms,
     * mTimeOutRunnable reports error code -3.
     */
    private static final int BUFFER_START_TIME_OUT = 20000;

    private IjkMediaPlayer mMediaPlayer = null;

    //状态：-1 错误，0 空闲，1 准备中，2 已准备，3 播放中，4 暂停，5 完成
    private int mCurrentState = 0;
    /**
     * State asked for by play (3) or pause (4); onPrepared reads it to decide what to do once
     * preparation ends.
     */
    private int mTargetState = 0;
    /**
     * Seek target kept while the player is not in a playback state; onPrepared applies it and
     * zeroes it.
     */
    private int mSeekWhenPrepared;
    /**
     * Duration in ms read at prepare, sent as the last progress value on completion, and reset to
     * 0 by stop.
     */
    private int mDuration = 0;
    /**
     * play compares against this to choose between a new load and a resume; stop, completion and
     * errors set it to "" so the same URL can be loaded again.
     */
    private String mUrl = null;
    private Context mContext;
    /**
     * Read only when a new URL is loaded, so a change applies to the next load.
     */
    private boolean mCacheEnable = false;

    private IPlayerStateListener mIPlayerStateListener;
    private IPlayerProgressListener mIPlayerProgressListener;

    /**
     * Single-thread executor for progress ticks; stopProgressWatherThread shuts it down and nulls
     * it, and the next start makes a new one.
     */
    private ScheduledThreadPoolExecutor mThreadPool;
    private Runnable mProgressRunnable;
    /**
     * Non-null while a tick is scheduled, which keeps startProgressWatherThread from scheduling
     * twice.
     */
    private ScheduledFuture mProgressFeature;

    /**
     * The one listener handed to MediaUtil for requesting and releasing focus.
     */
    private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener;
    /**
     * Keyed by hashCode, so registering the same listener twice leaves one entry; created on first
     * registration.
     */
    private ConcurrentHashMap<Integer, AudioManager.OnAudioFocusChangeListener> mAudioFocusChangeListeners;

    //内部使用的主线程handler
    private Handler mMainHander;

    //播放器缓冲超时处理handler
    private Handler mBufferTimeOutHandler;

    public SimpleAudioPlayer(Context context) {
        // Keeps the application context, which outlives any Activity passed in.
        mContext = context.getApplicationContext();

        mThreadPool = new ScheduledThreadPoolExecutor(1);

        // Runs on the executor thread and posts the position read to the main thread, so the
        // listener is called there.
        mProgressRunnable = new Runnable() {
            @Override
            public void run() {
                doOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != mIPlayerProgressListener && null != mMediaPlayer) {
                            mIPlayerProgressListener.onProgress((int) mMediaPlayer.getCurrentPosition());
                        }
                    }
                });
            }
        };

        if (null == mAudioFocusChangeListener) {
            // Forwards each focus change to every registered listener; iterating a
            // ConcurrentHashMap tolerates registrations made meanwhile.
            mAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    if (null != mAudioFocusChangeListeners) {
                        for (Integer hashCode : mAudioFocusChangeListeners.keySet()) {
                            AudioManager.OnAudioFocusChangeListener listener = mAudioFocusChangeListeners.get(hashCode);
                            if (null != listener) {
                                listener.onAudioFocusChange(focusChange);
                            }
                        }
                    }
                }
            };
        }
    }


    @Override
    public void setCacheEnable(boolean cacheEnable) {
        this.mCacheEnable = cacheEnable;
    }

    @Override
    public void play(String uri) {
        LogUtil.d("liaoww", "simpleAudioPlayer--play:" + uri);
        // Example: play("b") while "a" is loaded stops "a" and loads "b"; play("a") while "a" is
        // paused takes the resume branch.
        if (!TextUtils.isEmpty(uri) && !uri.equals(mUrl)) {
            if (!TextUtils.isEmpty(mUrl)) {
                stop();
            }
            if (null != mIPlayerStateListener) {
                // The buffer timeout is armed only when a state listener is set.
                mIPlayerStateListener.onBufferStart(uri);
                startBufferTimeOutHandler();
            }
            mUrl = uri;
            mMediaPlayer = IjkPlayerFactory.getPlayer(IjkPlayerFactory.PLAYER_TYPE.SIMPLE);
            mMediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer mp) {
                    cancelBufferTimeOutHander(false);
                    mCurrentState = 2;
                    mDuration = (int) mMediaPlayer.getDuration();
                    LogUtil.d("liaoww","duration:" + mDuration);
                    if (null != mIPlayerStateListener) {
                        mIPlayerStateListener.onPrepared(mUrl);
                    }
                    //seek
                    int seekToPosition = mSeekWhenPrepared; // mSeekWhenPrepared may be changed after seekTo() call
                    // State is already 2 here, so seekTo seeks the player directly instead of
                    // deferring again.
                    if (seekToPosition != 0) {
                        seekTo(seekToPosition);
                        mSeekWhenPrepared = 0;
                    }
                    // seekTo may have reported a no-network error, which releases and nulls the
                    // player.
                    if (mMediaPlayer != null) {
                        // Target 3 only updates the state and notifies; no start() call is made
                        // here.
                        if (mTargetState == 3) {
                            mCurrentState = 3;
                            if (null != mIPlayerStateListener) {
                                mIPlayerStateListener.onStart(mUrl);
                            }
                        } else if (mTargetState == 4) {
                            mCurrentState = 4;
                            // A pause requested while preparing takes effect here.
                            mMediaPlayer.pause();
                        }
                    }
                }
            });

            mMediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {

                public void onCompletion(IMediaPlayer mp) {
                    // Completion releases the player, so a later play of the same URL goes through
                    // the new-load path.
                    if (mMediaPlayer != null) {
                        mMediaPlayer.stop();
                        mMediaPlayer.reset();
                        mMediaPlayer.release();
                        mMediaPlayer = null;
                    }

                    // Completion callbacks are skipped if an error was already reported.
                    if (-1 != mCurrentState) {
                        mCurrentState = 5;
                        mTargetState = 5;

                        stopProgressWatherThread();
                        cancelBufferTimeOutHander(false);

                        if (null != mIPlayerProgressListener) {
                            mIPlayerProgressListener.onProgress(mDuration);
                        }

                        if (null != mIPlayerStateListener) {
                            mIPlayerStateListener.onCompletion(mUrl);
                        }
                        MediaUtil.releaseSystemAudioFocus(mContext, mAudioFocusChangeListener);
                    }
                    mUrl = "";

                }
            });
            mMediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer mp, int what, int extra) {
                    cancelBufferTimeOutHander(false);
                    onPlayerError("play error", -1);
                    return false;
                }
            });
            mMediaPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                    switch (what) {
                        case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                            if (null != mIPlayerStateListener) {
                                mIPlayerStateListener.onBufferStart(mUrl);
                                startBufferTimeOutHandler();
                            }
                            break;
                        case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                            if (null != mIPlayerStateListener) {
                                mIPlayerStateListener.onBufferEnd(mUrl);
                                cancelBufferTimeOutHander(false);
                            }
                            break;
                        // Info code 10002 is handled the same way as buffering end.
                        case 10002:
                            if (null != mIPlayerStateListener) {
                                mIPlayerStateListener.onBufferEnd(mUrl);
                                cancelBufferTimeOutHander(false);
                            }
                            break;
                    }
                    return true;
                }
            });
            mMediaPlayer.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(IMediaPlayer mp, int percent) {
                    if (null != mIPlayerStateListener) {
                        // Values of 93 and above are reported as 100: 95 gives 100, 92 stays 92.
                        int realPercent = percent >= 93 ? 100 : percent;
                        mIPlayerStateListener.onBufferPercentage(mUrl, realPercent);
                    }
                }
            });
            try {

                // Any exception from the proxy lookup, setDataSource or prepareAsync lands in the
                // catch and is reported as -2.
                String playUrl = mCacheEnable ? CacheProxyManager.getInstance(mContext).getProxyUrl(mUrl) : mUrl;
                Uri mp3Uri = Uri.parse(playUrl);
                mMediaPlayer.setDataSource(mp3Uri.toString());
                mMediaPlayer.prepareAsync();
                // State 1 is set only after prepareAsync returned without throwing.
                mCurrentState = 1;
                mTargetState = 3;
            } catch (Exception e) {
                e.printStackTrace();
                cancelBufferTimeOutHander(false);
                onPlayerError("prepare error", -2);
                // Returning here skips the audio focus request and the progress watcher.
                return;
            }

        } else {
            if (4 == mCurrentState) {
                mMediaPlayer.start();
                if (null != mIPlayerStateListener) {
                    mIPlayerStateListener.onStart(mUrl);
                }
                mTargetState = 3;
                mCurrentState = 3;
            } else if (1 == mCurrentState) {
                mTargetState = 3;
            }
        }


        // Reached by both branches, so focus is requested on every play call that does not fail to
        // prepare.
        MediaUtil.requestSystemAudioFocus(mContext, mAudioFocusChangeListener);

        // No-op if a tick is already scheduled.
        startProgressWatherThread();
    }

    @Override
    public void pause() {
        LogUtil.d("liaoww", "simpleAudioPlayer--pause");
        // The player is paused only if it is playing, but the listener is told and the target is
        // set anyway, so a pause during preparation is applied in onPrepared.
        if (null != mMediaPlayer && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mCurrentState = 4;
        }
        if (null != mIPlayerStateListener) {
            mIPlayerStateListener.onPause(mUrl);
        }
        stopProgressWatherThread();
        cancelBufferTimeOutHander(false);
        mTargetState = 4;
    }

    @Override
    public void stop() {
        LogUtil.d("liaoww", "simpleAudioPlayer--stop");
        if (null != mMediaPlayer) {
            mMediaPlayer.stop();
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // true also drops the timeout handler; startBufferTimeOutHandler creates a new one.
        cancelBufferTimeOutHander(true);
        if (null != mIPlayerStateListener) {
            // The listener gets the URL before it is cleared below.
            mIPlayerStateListener.onStop(mUrl);
        }

        if (null != mProgressFeature) {
            mProgressFeature.cancel(true);
            mProgressFeature = null;
        }

        mUrl = "";
        mDuration = 0;

        stopProgressWatherThread();

        // Drops pending main-thread progress posts; doOnMainThread makes a new handler when
        // needed.
        if (null != mMainHander) {
            mMainHander.removeCallbacksAndMessages(null);
            mMainHander = null;
        }

        mCurrentState = 0;
        mTargetState = 0;
        MediaUtil.releaseSystemAudioFocus(mContext, mAudioFocusChangeListener);
    }

    @Override
    public void seekTo(int msec) {
        // Offline with an http URL gives error -5, which releases the player; otherwise the seek
        // runs now or is deferred until prepare.
        if(!MediaUtil.isNetworkConnected(mContext) && null != mUrl && mUrl.startsWith("http")){
            onPlayerError("seek error no network", -5);
        }else {
            if (isInPlaybackState()) {
                mMediaPlayer.seekTo(msec);
                mSeekWhenPrepared = 0;
            } else {
                mSeekWhenPrepared = msec;
            }
        }
    }

    @Override
    public int getDuration() {
        return mDuration;
    }

    @Override
    public int getState() {
        return mCurrentState;
    }

    @Override
    public String getUrl() {
        return mUrl;
    }

    @Override
    public void setPlayStatelistener(IPlayerStateListener playStateWatcher) {
        this.mIPlayerStateListener = playStateWatcher;
    }

    @Override
    public void setProgressListener(IPlayerProgressListener progressWatcher) {
        this.mIPlayerProgressListener = progressWatcher;
    }

    @Override
    public boolean isPlaying() {
        // Adds state checks on top of the player's own isPlaying, so states -1, 0, 1 and 5 always
        // report false.
        return null != mMediaPlayer && mMediaPlayer.isPlaying() && -1 != mCurrentState
                && 0 != mCurrentState && 1 != mCurrentState
                && 5 != mCurrentState;
    }

    @Override
    public int getCurrentPosition() {
        // Returns 0 when no player exists, such as after stop, completion or an error.
        int curPosition = 0;
        if (null != mMediaPlayer) {
            curPosition = (int) mMediaPlayer.getCurrentPosition();
        }
        return curPosition;
    }

    public void setAudioFocusChangeListener(AudioManager.OnAudioFocusChangeListener listener) {
        if (null == mAudioFocusChangeListeners) {
            mAudioFocusChangeListeners = new ConcurrentHashMap<>();
        }
        if (null != listener) {
            // A null listener is ignored, but the map is still created.
            mAudioFocusChangeListeners.put(listener.hashCode(), listener);
        }
    }

    private void startProgressWatherThread() {
        // Recreated because stopProgressWatherThread shuts the executor down.
        if (null == mThreadPool) {
            mThreadPool = new ScheduledThreadPoolExecutor(1);
        }
        if (null != mThreadPool && null == mProgressFeature) {
            // First tick at 500 ms, then every 1000 ms: 500, 1500, 2500 ms and so on.
            mProgressFeature = mThreadPool.scheduleAtFixedRate(mProgressRunnable, TIME_WATCHER_DELAY, 1000, TimeUnit.MILLISECONDS);
        }
    }

    private void stopProgressWatherThread() {
        if (null != mProgressFeature) {
            mProgressFeature.cancel(true);
            mProgressFeature = null;
        }
        if (null != mThreadPool) {
            mThreadPool.shutdown();
            mThreadPool = null;
        }
    }

    private boolean isInPlaybackState() {
        // With a player present, states 2, 3, 4 and 5 count as playback states.
        return (mMediaPlayer != null && -1 != mCurrentState && 0 != mCurrentState &&
                1 != mCurrentState);
    }

    private void doOnMainThread(Runnable runnable) {
        if (null == mMainHander) {
            // Created on first use; stop nulls it.
            mMainHander = new Handler(Looper.getMainLooper());
        }
        mMainHander.post(runnable);
    }

    /**
     * Posted on the main looper, so the error path runs on the main thread.
     */
    private Runnable mTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            onPlayerError("buffer time out", -3);
        }
    };


    //播放器缓冲超时处理
    private void startBufferTimeOutHandler() {
        // Re-arming removes any earlier pending timeout, so the 20 s count starts from the latest
        // buffering start.
        cancelBufferTimeOutHander(false);
        if (null == mBufferTimeOutHandler) {
            mBufferTimeOutHandler = new Handler(Looper.getMainLooper());
        }
        mBufferTimeOutHandler.postDelayed(mTimeOutRunnable, BUFFER_START_TIME_OUT);

    }

    /**
     * Removes every pending callback on the timeout handler, not only the timeout runnable.
     */
    private void cancelBufferTimeOutHander(boolean release) {
        if (mBufferTimeOutHandler != null) {
            mBufferTimeOutHandler.removeCallbacksAndMessages(null);
        }
        if (release) {
            mBufferTimeOutHandler = null;
        }
    }

    /**
     * Shared failure path; codes used are -1 player error, -2 prepare failure, -3 buffer timeout
     * and -5 seek without network.
     */
    private void onPlayerError(String tag,int errorCode) {
        if (null != mMediaPlayer) {
            mMediaPlayer.stop();
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        stopProgressWatherThread();
        mCurrentState = -1;
        mTargetState = -1;
        if (null != mIPlayerStateListener) {
            // The listener gets the failing URL before it is cleared.
            mIPlayerStateListener.onError(mUrl, tag,errorCode);
        }
        MediaUtil.releaseSystemAudioFocus(mContext, mAudioFocusChangeListener);
        mUrl = "";
    }
}
