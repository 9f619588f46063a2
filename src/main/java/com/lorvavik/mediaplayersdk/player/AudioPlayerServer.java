/*
 * Shares one SimpleAudioPlayer across the process through a lazily created singleton, and forwards
 * play, pause, stop, seek and the state queries to it. The constructor registers a single state
 * listener and a single progress listener on that player. Each of their callbacks loops over the
 * listeners registered here and repeats the call to every non-null one, so many screens can
 * observe the same playback. Registered listeners live in two ConcurrentHashMaps keyed by the
 * listener's hashCode, so callers can add and remove them from any thread while callbacks are
 * being delivered.
 */
package com.lorvavik.mediaplayersdk.player;

import android.content.Context;
import android.text.TextUtils;

import com.lorvavik.mediaplayersdk.media.IPlayerProgressListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AudioPlayerServer implements IAudioPlayerServer {

    /**
     * Volatile so that a thread passing the unsynchronized null check in getInstance sees a fully
     * constructed instance.
     */
    private static volatile AudioPlayerServer mAudioPlayerServer;

    /**
     * Created once in the constructor from the application context; the playback and query methods
     * delegate to it.
     */
    private SimpleAudioPlayer mPlayer;

    /**
     * Subscribers for state events, keyed by hashCode. Adding a listener whose hashCode equals an
     * existing key replaces that entry, and registering the same listener twice keeps only one
     * entry.
     */
    private Map<Integer, IPlayerStateListener> mStateMap;

    private Map<Integer, IPlayerProgressListener> mProgressMap;

    private AudioPlayerServer(Context context) {
        // Only the application context is kept, so the singleton does not hold on to an Activity
        // or other short-lived context passed in.
        mPlayer = new SimpleAudioPlayer(context.getApplicationContext());
        mStateMap = new ConcurrentHashMap<>();
        mProgressMap = new ConcurrentHashMap<>();
        // The player's only state listener. Each callback below walks mStateMap.values() and
        // repeats the event to every registered listener, skipping nulls. Iterating a
        // ConcurrentHashMap view does not throw if a listener removes itself while being notified.
        mPlayer.setPlayStatelistener(new IPlayerStateListener() {
            @Override
            public void onPrepared(String mUrl) {
                if (mStateMap != null) {
                    for (IPlayerStateListener listener : mStateMap.values()) {
                        if (listener != null) {
                            listener.onPrepared(mUrl);
                        }
                    }
                }
            }

            @Override
            public void onStart(String mUrl) {
                if (mStateMap != null) {
                    for (IPlayerStateListener listener : mStateMap.values()) {
                        if (listener != null) {
                            listener.onStart(mUrl);
                        }
                    }
                }
            }

            @Override
            public void onStop(String mUrl) {
                if (mStateMap != null) {
                    for (IPlayerStateListener listener : mStateMap.values()) {
                        if (listener != null) {
                            listener.onStop(mUrl);
                        }
                    }
                }
            }

            @Override
            public void onPause(String mUrl) {
                if (mStateMap != null) {
                    for (IPlayerStateListener listener : mStateMap.values()) {
                        if (listener != null) {
                            listener.onPause(mUrl);
                        }
                    }
                }
            }

            @Override
            public void onCompletion(String mUrl) {
                if (mStateMap != null) {
                    for (IPlayerStateListener listener : mStateMap.values()) {
                        if (listener != null) {
                            listener.onCompletion(mUrl);
                        }
                    }
                }
            }

            @Override
            public void onBufferStart(String mUrl) {
                if (mStateMap != null) {
                    for (IPlayerStateListener listener : mStateMap.values()) {
                        if (listener != null) {
                            listener.onBufferStart(mUrl);
                        }
                    }
                }
            }

            @Override
            public void onBufferEnd(String mUrl) {
                if (mStateMap != null) {
                    for (IPlayerStateListener listener : mStateMap.values()) {
                        if (listener != null) {
                            listener.onBufferEnd(mUrl);
                        }
                    }
                }
            }

            @Override
            public void onBufferPercentage(String mUrl, int percentage) {
                if (mStateMap != null) {
                    for (IPlayerStateListener listener : mStateMap.values()) {
                        if (listener != null) {
                            listener.onBufferPercentage(mUrl, percentage);
                        }
                    }
                }
            }

            @Override
            public void onError(String mUrl, String msg, int errorCode) {
                if (mStateMap != null) {
                    for (IPlayerStateListener listener : mStateMap.values()) {
                        if (listener != null) {
                            listener.onError(mUrl, msg, errorCode);
                        }
                    }
                }
            }
        });

        // Same fan-out for progress ticks: each value from the player goes to every listener in
        // mProgressMap.
        mPlayer.setProgressListener(new IPlayerProgressListener() {
            @Override
            public void onProgress(int progress) {
                if (mProgressMap != null) {
                    for (IPlayerProgressListener listener : mProgressMap.values()) {
                        if (listener != null) {
                            listener.onProgress(progress);
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns the process-wide instance and creates it on the first call; the context is read only
     * on that first call and ignored afterwards. The second null check, made under the class lock,
     * stops two threads that both saw null from building two players.
     */
    public static AudioPlayerServer getInstance(Context context) {
        if (mAudioPlayerServer == null) {
            synchronized (AudioPlayerServer.class) {
                if (mAudioPlayerServer == null) {
                    mAudioPlayerServer = new AudioPlayerServer(context);
                }
            }
        }

        return mAudioPlayerServer;
    }

    @Override
    public void play(String url) {
        // Null or empty URLs return here, so the player is never asked to load them.
        if (mPlayer == null || TextUtils.isEmpty(url)) {
            return;
        }
        mPlayer.play(url);
    }

    @Override
    public void pause() {
        if (mPlayer != null) {
            mPlayer.pause();
        }
    }

    @Override
    public void stop() {
        if (mPlayer != null) {
            mPlayer.stop();
        }
    }

    @Override
    public void seekTo(int pos) {
        if (mPlayer != null) {
            mPlayer.seekTo(pos);
        }
    }

    @Override
    public int getDuration() {
        if (mPlayer != null) {
            return mPlayer.getDuration();
        }
        // Zero is the fallback when there is no player; getState, getCurrentPosition and getUrl
        // follow the same pattern with 0, 0 and an empty string.
        return 0;
    }

    @Override
    public int getState() {
        if (mPlayer != null) {
            return mPlayer.getState();
        }
        return 0;
    }

    @Override
    public String getUrl() {
        if (mPlayer != null) {
            return mPlayer.getUrl();
        }
        return "";
    }

    @Override
    public void setPlayStatelistener(IPlayerStateListener listener) {
        // Null listeners are ignored, and the map is recreated if absent before inserting.
        if (listener == null) {
            return;
        }
        if (mStateMap == null) {
            mStateMap = new ConcurrentHashMap<>();
        }
        // The key is listener.hashCode(), so a later removal must pass an object with the same
        // hashCode, normally the same instance.
        mStateMap.put(listener.hashCode(), listener);
    }

    @Override
    public void setProgressListener(IPlayerProgressListener listener) {
        if (listener == null) {
            return;
        }
        if (mProgressMap == null) {
            mProgressMap = new ConcurrentHashMap<>();
        }
        // Progress listeners use the same hashCode keying as state listeners.
        mProgressMap.put(listener.hashCode(), listener);
    }

    @Override
    public boolean isPlaying() {
        // Returns false when there is no player instead of delegating.
        return mPlayer != null && mPlayer.isPlaying();
    }

    @Override
    public int getCurrentPosition() {
        if (mPlayer != null) {
            return mPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public void setCacheEnable(boolean isCacheEnable) {
        if (mPlayer != null) {
            mPlayer.setCacheEnable(isCacheEnable);
        }
    }

    @Override
    public void removePlayStatelistener(IPlayerStateListener listener) {
        if (listener == null) {
            return;
        }
        if (mStateMap != null) {
            // Removes whatever entry holds this hashCode, which is this listener unless another
            // listener shares that hash.
            mStateMap.remove(listener.hashCode());
        }
    }

    @Override
    public void removeProgressListener(IPlayerProgressListener listener) {
        if (listener == null) {
            return;
        }
        if (mProgressMap != null) {
            mProgressMap.remove(listener.hashCode());
        }
    }
}
