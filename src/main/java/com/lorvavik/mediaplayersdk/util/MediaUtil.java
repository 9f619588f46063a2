/*
 * Static helpers for the player: time and file-size text, finding the Activity behind a Context,
 * screen brightness, orientation and system bar sizes, network and audio-focus checks, audio-file
 * detection, track logging, speed stepping, and an asynchronous duration probe. The Activity
 * lookup feeds the brightness and orientation setters. The duration probe drives a throwaway
 * IjkMediaPlayer whose prepared or error callback reports the result and then releases the player.
 */
package com.lorvavik.mediaplayersdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.lorvavik.mediaplayersdk.player.IjkPlayerFactory;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Locale;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.IMediaFormat;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

public class MediaUtil {
    /**
     * Splits milliseconds into whole seconds, minutes and hours, dropping any remainder. For
     * example, 3725000 gives 1 h, 2 min, 5 s and prints 01:02:05, while 59000 has no hours and
     * prints 00:59. Hours are not wrapped at 24.
     */
    public static String getTimeText(long pTime) {
        long second = (pTime / 1000) % 60;
        long miniute = (pTime / 1000 / 60) % 60;
        long hour = (pTime / 1000 / 3600);

        return hour > 0 ? String.format(Locale.CHINESE, "%02d:%02d:%02d", hour, miniute, second) :
                String.format(Locale.CHINESE, "%02d:%02d", miniute, second);
    }

    /**
     * 获取Activity的context
     */
    public static Activity scanForActivity(Context pContext) {
        // Walks down the ContextWrapper chain through getBaseContext until it reaches an Activity.
        // Returns null for a null Context or when the chain ends in a Context that is not a
        // wrapper.
        if (pContext == null) {
            return null;
        } else if (pContext instanceof Activity) {
            return (Activity) pContext;
        } else if (pContext instanceof ContextWrapper) {
            return scanForActivity(((ContextWrapper) pContext).getBaseContext());
        } else {
            return null;
        }
    }

    /**
     * Reads the system-wide brightness setting as a float; -1 signals that the setting could not
     * be found.
     */
    public static float getSystemBrightness(Context pContext) {
        try {
            return Settings.System.getInt(pContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 设置当前Activity的屏幕亮度
     *
     * @param pBrightness 亮度值，范围为0～255
     */
    public static float setWindowBrightness(Context pContext, float pBrightness) {
        // Clamps the value into 0–255 and applies it to this window as a fraction, e.g. 128
        // becomes 128/255 ≈ 0.50; the system setting is left alone. Returns the clamped value, or
        // the input unchanged when no Activity is found.
        Activity activity = scanForActivity(pContext);
        if (null == activity) {
            return pBrightness;
        }
        /*
         * 调节屏幕亮度
         * 设置值范围为0～255
         */
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        if (pBrightness < 0) {
            pBrightness = 0;
        }
        if (pBrightness > 255) {
            pBrightness = 255;
        }
        if (pBrightness < 0) {
            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        } else {
            lp.screenBrightness = pBrightness / 255;
        }
        window.setAttributes(lp);
        return pBrightness;
    }

    /**
     * 是否为音频
     */
    public static boolean isAudio(String pMediaPath) {
        // Decides by extension alone and case-sensitively, so "song.MP3" or a path with a query
        // string after .mp3 returns false; null or empty also returns false.
        if (!TextUtils.isEmpty(pMediaPath)) {
            if (pMediaPath.endsWith(".mp3") || pMediaPath.endsWith(".m4a")) {
                return true;
            }
        }

        return false;
    }

    /**
     * 当前网络连接是否正常
     */
    public static boolean isNetworkConnected(Context pContext) {
        // Looks the service up through the application Context. Returns false when the service or
        // an active network is missing, otherwise the active network's availability.
        ConnectivityManager connectivityManager = (ConnectivityManager) pContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                return networkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * 当前是否使用移动网络
     */
    public static boolean isMobileNetworkConnected(Context pContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) pContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean flag = false;
        // Looks only at the mobile network entry and counts CONNECTING as well as CONNECTED; false
        // when the service or that entry is absent.
        if (connectivityManager != null && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
            NetworkInfo.State state = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
            if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
                flag = true;
            }
        }

        return flag;
    }

    /**
     * 请求系统音频焦点
     */
    public static void requestSystemAudioFocus(Context context) {
        // Requests AUDIOFOCUS_GAIN on the music stream with no listener and ignores the returned
        // result. Pair it with the one-argument release, which abandons using the same null
        // listener.
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (null != audioManager) {
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    /**
     * 请求系统音频焦点。
     * 想要监听焦点的变化，需要传递 {@link AudioManager.OnAudioFocusChangeListener} 对象，并是实现相应的接口即可。
     */
    public static void requestSystemAudioFocus(Context context, AudioManager.OnAudioFocusChangeListener listener) {
        // Same request, but the listener receives later focus changes; release with the same
        // listener object so the request is matched.
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (null != audioManager) {
            audioManager.requestAudioFocus(listener
                    , AudioManager.STREAM_MUSIC
                    , AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    /**
     * 释放音频焦点
     */
    public static void releaseSystemAudioFocus(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (null != audioManager) {
            audioManager.abandonAudioFocus(null);
        }
    }

    /**
     * 释放音频焦点
     */
    public static void releaseSystemAudioFocus(Context context, AudioManager.OnAudioFocusChangeListener listener) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (null != audioManager) {
            audioManager.abandonAudioFocus(listener);
        }
    }

    /**
     * 设置屏幕方向
     *
     * @param context   需要设置的对象
     * @param direction 屏幕方向 ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE等
     * @return 是否设置屏幕方向成功, 找不到所属Activity时会设置失败
     */
    public static boolean setScreenOrientation(Context context, int direction) {
        Activity activity = MediaUtil.scanForActivity(context);
        if (null != activity) {
            activity.setRequestedOrientation(direction);
            return true;
        }
        return false;
    }

    /**
     * 异步获取视频时长
     */
    public static void getMediaDuration(String pFileSource, IMediaDuration iMediaDuration){
        // An empty or null source returns without ever calling back. Otherwise the callback gets
        // the prepared duration, or 0 on an open failure or playback error. Every path resets and
        // releases the player, so each probe uses a fresh instance.
        if (!TextUtils.isEmpty(pFileSource)){
            final IjkMediaPlayer mMediaPlayer = IjkPlayerFactory.getPlayer(IjkPlayerFactory.PLAYER_TYPE.MEDIA_UTIL);
            mMediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer iMediaPlayer) {
                    if (null != iMediaPlayer){
                        if (null != iMediaDuration){
                            iMediaDuration.getDuration(iMediaPlayer.getDuration());
                        }
                    }
                    mMediaPlayer.reset();
                    mMediaPlayer.release();
                }
            });

            mMediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
                    if (null != iMediaDuration){
                        iMediaDuration.getDuration(0);
                    }
                    mMediaPlayer.reset();
                    mMediaPlayer.release();
                    return false;
                }
            });

            Uri uri = Uri.parse(pFileSource);
            try {
                // A setDataSource failure is reported here, synchronously, with 0, and the player
                // is released before prepareAsync can run.
                mMediaPlayer.setDataSource(uri.toString());
            } catch (IOException e) {
                e.printStackTrace();
                if (null != iMediaDuration){
                    iMediaDuration.getDuration(0);
                }
                mMediaPlayer.reset();
                mMediaPlayer.release();
                return;
            }
            // Returns immediately; the duration arrives later through the prepared or error
            // listener.
            mMediaPlayer.prepareAsync();
        }
    }

    /**
     * 通过系统资源获取状态栏高度
     * 需要全屏的时候:
     * View.setPadding(0, MediaUtil.getStatusbarHeight(),0,0);
     */
    public static int getStatusbarHeight(Context context) {
        try {
            Resources appResources = context.getApplicationContext().getResources();
            // Looks up the framework dimension by name. If it is missing the identifier is 0,
            // getDimensionPixelSize throws, and the catch below turns that into a height of 0.
            int resourceId = appResources.getIdentifier("status_bar_height", "dimen", "android");
            return appResources.getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 获取虚拟功能键高度
     * 需要全屏的时候:
     * View.setPadding(0, 0, 0, MediaUtil.getNavigationBarHeight());
     */
    public static int getNavigationBarHeight(Context context) {
        try {
            Resources appResources = context.getApplicationContext().getResources();
            // Same name-based lookup as getStatusbarHeight with 0 as the fallback; the value is
            // the resource size whether or not a navigation bar is actually shown.
            int resourceId = appResources.getIdentifier("navigation_bar_height", "dimen", "android");
            return appResources.getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 当前设备是否是平板
     */
    public static boolean isPad(Context context) {
        // Masks out the size bits of screenLayout and counts both LARGE and the higher XLARGE as a
        // tablet.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * 返回合适易读的文件大小关系字符串
     */
    public static String getFileSize(long fileSize) {

        DecimalFormat formatter = new DecimalFormat("0.0");

        // Integer division picks the largest unit with at least one whole step, then float
        // division keeps one decimal. For example, 1536 gives 1536/1024 = 1 and so "1.5K", 5000000
        // gives "4.8M", and 1023 falls through to "1023B". Negative sizes fail every test and
        // print in bytes.
        if (fileSize / 1073741824 >= 1) {
            return formatter.format((float) fileSize / 1073741824) + "G";
        }
        if (fileSize / 1048576 >= 1) {
            return formatter.format((float) fileSize / 1048576) + "M";
        }
        if (fileSize / 1024 >= 1) {
            return formatter.format((float) fileSize / 1024) + "K";
        }

        return fileSize + "B";
    }

    /**
     * 打印视频轨道信息
     */
    public static void logTrackInfo(ITrackInfo[] pTrackInfos) {

        // Null or empty arrays log nothing. Otherwise each track logs its type name, language and
        // inline info, and video tracks that have a format also log mime, height and width. One
        // closing separator follows the last track.
        if (null != pTrackInfos && pTrackInfos.length > 0) {
            for (int i = 0; i < pTrackInfos.length; i++) {
            ITrackInfo trackInfo = pTrackInfos[i];
                int trackType = trackInfo.getTrackType();
                // The default name also covers type codes that the switch does not list.
                String trackName = "MEDIA_TRACK_TYPE_UNKNOWN";
                switch (trackType) {
                    case ITrackInfo.MEDIA_TRACK_TYPE_UNKNOWN:
                        trackName = "MEDIA_TRACK_TYPE_UNKNOWN";
                        break;
                    case ITrackInfo.MEDIA_TRACK_TYPE_VIDEO:
                        trackName = "MEDIA_TRACK_TYPE_VIDEO";
                        break;
                    case ITrackInfo.MEDIA_TRACK_TYPE_AUDIO:
                        trackName = "MEDIA_TRACK_TYPE_AUDIO";
                        break;
                    case ITrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT:
                        trackName = "MEDIA_TRACK_TYPE_TIMEDTEXT";
                        break;
                    case ITrackInfo.MEDIA_TRACK_TYPE_SUBTITLE:
                        trackName = "MEDIA_TRACK_TYPE_SUBTITLE";
                        break;
                    case ITrackInfo.MEDIA_TRACK_TYPE_METADATA:
                        trackName = "MEDIA_TRACK_TYPE_METADATA";
                        break;
                    default:
                        break;
                }
                String language = trackInfo.getLanguage();
                String infoInline = trackInfo.getInfoInline();
                IMediaFormat mediaFormat = trackInfo.getFormat();

                LogUtil.d("player_dev", "-----------------media track info--------------");
                LogUtil.d("player_dev", "| track type : " + trackName);
                LogUtil.d("player_dev", "| track language : " + language);
                LogUtil.d("player_dev", "| track infoInline : " + infoInline);

                if (null != mediaFormat) {
                    if (trackInfo.getTrackType() == ITrackInfo.MEDIA_TRACK_TYPE_VIDEO) {
                        LogUtil.d("player_dev", "| media mine: " + mediaFormat.getString(IMediaFormat.KEY_MIME));
                        LogUtil.d("player_dev", "| media height: " + mediaFormat.getString(IMediaFormat.KEY_HEIGHT));
                        LogUtil.d("player_dev", "| media width: " + mediaFormat.getString(IMediaFormat.KEY_WIDTH));
                    }
                }
            }
            LogUtil.d("player_dev", "-----------------media track info--------------");
        }

    }

    /**
     * 计算下一档倍速, 到2倍后回到1倍
     */
    public static float getSpeed(float pSpeed){
        // Cycles 1.0 → 1.25 → 1.5 → 1.75 → 2.0 → 1.0. Any input of 2 or more resets to 1.0, and
        // values below 1 also step up by 0.25, e.g. 0.5 gives 0.75.
        if (pSpeed >= 2){
            return 1.0f;
        }
        return pSpeed + 0.25f;
    }
}
