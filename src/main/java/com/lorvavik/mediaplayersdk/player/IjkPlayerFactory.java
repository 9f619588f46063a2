/*
 * Builds a new IjkMediaPlayer on every call and applies one of three preset option sets chosen by
 * PLAYER_TYPE. All three presets lower the native log level to errors only, which is a static call
 * on IjkMediaPlayer rather than a per-instance option. A null or unmatched type falls through
 * every branch and returns a player with library defaults. Options are applied before the player
 * is returned, so callers receive it ready for a data source.
 */
package com.lorvavik.mediaplayersdk.player;

import android.media.AudioManager;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

import static tv.danmaku.ijk.media.player.IjkMediaPlayer.OPT_CATEGORY_CODEC;
import static tv.danmaku.ijk.media.player.IjkMediaPlayer.OPT_CATEGORY_FORMAT;
import static tv.danmaku.ijk.media.player.IjkMediaPlayer.OPT_CATEGORY_PLAYER;

public class IjkPlayerFactory {

    /**
     * ijk 播放器
     */
    public enum PLAYER_TYPE {
        SIMPLE,
        MEDIA_PLAYER,
        MEDIA_UTIL
    }

    /**
     * 获取播放器实例，不同的播放器可以设置不同的options
     *
     * @param playerType
     * @return
     */
    public static IjkMediaPlayer getPlayer(PLAYER_TYPE playerType) {
        IjkMediaPlayer mMediaPlayer = new IjkMediaPlayer();
        if (PLAYER_TYPE.SIMPLE == playerType) {
            IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_ERROR);
            // SIMPLE only routes audio to the music stream and clears the DNS cache, and keeps the
            // library defaults for everything else.
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // 清除 dns 缓存
            mMediaPlayer.setOption(1, "dns_cache_clear", 1);
        } else if (PLAYER_TYPE.MEDIA_PLAYER == playerType) {
            // MEDIA_PLAYER preset: accurate seeking, RV32 output, frame dropping, and a buffer
            // capped at 4 * 1024 * 1024 = 4,194,304. It also sets start-on-prepared to 0, so
            // playback waits for an explicit start after preparation.
            IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_ERROR);
            // 精确seek
            mMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1);
            // 码流分析时长
            mMediaPlayer.setOption(OPT_CATEGORY_FORMAT, "analyzeduration", 1);
            // 关闭 http range 支持检测
            mMediaPlayer.setOption(OPT_CATEGORY_FORMAT, "http-detect-range-support", 0);
            // 输出像素格式 RV32
            mMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);
            // 丢帧
            mMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "framedrop", 1);
            //默认不自动play
            mMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
            // 最大缓存大小
            mMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "max-buffer-size", 4 * 1024 * 1024);
            // 最小帧数
            mMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "min-frames", 100);
            // 不跳过循环过滤
            mMediaPlayer.setOption(OPT_CATEGORY_CODEC, "skip_loop_filter", 0);
            // 变速不变调
            mMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "soundtouch", 1);
            // 清除 dns 缓存
            mMediaPlayer.setOption(1, "dns_cache_clear", 1);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        } else if (PLAYER_TYPE.MEDIA_UTIL == playerType) {
            // MEDIA_UTIL preset: no auto start, plus network timeouts. timeout and connect_timeout
            // both get 5 * 1000 * 1000 = 5,000,000, while listen_timeout gets 5 * 1000 = 5,000, a
            // thousandth of that figure. This branch sets no audio stream type.
            IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_ERROR);
            // 默认不自动play
            mMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
            // 超时时间
            mMediaPlayer.setOption(OPT_CATEGORY_FORMAT, "timeout", 5 * 1000 * 1000);
            // 连接超时时间
            mMediaPlayer.setOption(OPT_CATEGORY_FORMAT, "connect_timeout", 5 * 1000 * 1000);
            // 监听超时时间
            mMediaPlayer.setOption(OPT_CATEGORY_FORMAT, "listen_timeout", 5 * 1000);
        }
        // Returned unprepared and without a data source; the caller owns the new instance.
        return mMediaPlayer;
    }
}
