/*
 * Contract for a full media player. It covers playback control (play from a position, seek, speed,
 * pause, stop), time and buffer queries, stream and resolution switching, full-screen and
 * orientation handling, and saving and restoring state. It also has hooks for options, log reports
 * and listener callbacks. Implementations take their configuration from a MediaPlayerOption built
 * with its Builder.
 */
package com.lorvavik.mediaplayersdk.player;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.View;

import com.lorvavik.mediaplayersdk.logreport.IPlayerLogReport;
import com.lorvavik.mediaplayersdk.media.IPlayerEndListener;
import com.lorvavik.mediaplayersdk.media.IPlayerErrorListener;
import com.lorvavik.mediaplayersdk.media.IPlayerFullScreenChangeListener;
import com.lorvavik.mediaplayersdk.media.IPlayerProgressListener;
import com.lorvavik.mediaplayersdk.media.IVisibleChangeListener;

public interface IMediaPlayer {

    /**
     * 播放
     *
     * @param position
     */
    void play(int position);

    /**
     * 设置播放时长
     *
     * @param mSavePlayTime
     */
    void seekTo(int mSavePlayTime);

    /**
     * Overload of seekTo that takes an int mode alongside the position.
     */
    void seekTo(int position, int mode);

    /**
     * 倍速
     */
    void setSpeed(float speed);

    /**
     * 暂停
     *
     * @param time
     */
    void pause(int time);

    /**
     * 向手机屏幕外弹窗添加布局
     *
     * @param view
     */
    void addTopView(View view);

    void stop();

    /**
     * 获取视频播放时长
     *
     * @return
     */
    long getPastDuration();

    /**
     * 获取当前播放进度
     *
     * @return
     */
    int getCurrentPosition();

    int getDuration();

    /**
     * 获取总时长
     *
     * @return
     */
    long getPastPosition();

    /**
     * 获取缓存百分比
     *
     * @return
     */
    int getBufferPercentage();

    /**
     * 切换码流
     *
     * @param mediaInfo
     */
    void switchStream(MediaInfo mediaInfo);

    /**
     * 配置监听
     *
     * @param newConfig
     */
    void configureChanged(Configuration newConfig);

    /**
     * 切换全屏
     */
    void changeFullScreen();

    /**
     * 正在播放
     *
     * @return
     */
    boolean isPlaying();

    /**
     * 当前是否是全屏模式
     *
     * @return
     */
    boolean isCurrentFullScreenMode();

    /**
     * 点击分辨率
     *
     * @param index
     */
    void clickResolution(int index);

    /**
     * 竖屏请求全屏
     */
    void request2FullScreen();

    /**
     * 退出全屏
     */
    void quit2FullScreen();

    /**
     * 解析view宽高
     *
     * @param width
     * @param height
     */
    void request2Size(int width, int height);

    /**
     * 本地或网络视频缩略图
     *
     * @return
     */
    Bitmap getThubmnail();

    /**
     * 保存播放器状态
     */
    void saveState();

    /**
     * 恢复播放器状态
     */
    void restoreState();

    /**
     * Returns the player state as an int; no state constants are declared in this interface.
     */
    int getState();

    /**
     * Takes a MediaPlayerOption made by MediaPlayerOption.Builder, which carries the MediaInfo
     * list and the feature flags.
     */
    void setOption(MediaPlayerOption mMediaPlayerOption);

    /**
     * Log reporters are registered and unregistered as a pair of calls, unlike the listener
     * setters below, which each take a single listener.
     */
    void registerLogReport(IPlayerLogReport printLogReport);

    void unregisterLogReport(IPlayerLogReport printLogReport);

    void setIPlayerProgressListener(IPlayerProgressListener listener);

    void setPlayerControllerVisibleChangeListener(IVisibleChangeListener listener);

    void setIPlayerEndListener(IPlayerEndListener listener);

    /**
     * The listener receives true or false as the player enters or leaves full screen.
     */
    void setIPlayerFullScreenChangeListener(IPlayerFullScreenChangeListener listener);

    void setIPlayerErrorListener(IPlayerErrorListener listener);
}
