/*
 * Settings bundle for the player. A Builder collects flags and the MediaInfo list, and build()
 * passes the Builder to the private constructor, which copies each field once. After that the
 * option exposes only getters, so changing settings means building a new option. The list is
 * stored by reference, so edits made to the caller's list after build() still show through
 * getMediaInfo(). Builder defaults: full screen, auto play and gestures on; hardware decoding,
 * media data source, looping, speed and orientation off; from and the list null; cover URL empty.
 */
package com.lorvavik.mediaplayersdk.player;

import java.util.List;

public class MediaPlayerOption {

    private boolean mHcodeEnable;
    /**
     * Null when setMediaInfoList was never called, so callers of getMediaInfo must handle that
     * case.
     */
    private List<MediaInfo> mInfoList;
    private boolean mUseMediaDataSource;
    private boolean mIsLooping;
    private boolean mSpeedEnable;
    private boolean mOrientationEnable;
    private boolean mFullScreenEnable;
    private String mFrom;
    private boolean mIsAutoPlay;
    private String mCoverImageUrl;
    private boolean mGestureEnable;

    public boolean getHcodeEnable() {
        return mHcodeEnable;
    }

    public List<MediaInfo> getMediaInfo() {
        return mInfoList;
    }

    public boolean getUseMediaDataSource() {
        return mUseMediaDataSource;
    }

    public boolean getIsLooping() {
        return mIsLooping;
    }

    public boolean getSpeedEnable() {
        return mSpeedEnable;
    }

    public boolean getOrientationEnable() {
        return mOrientationEnable;
    }

    public boolean getFullScreenEnable() {
        return mFullScreenEnable;
    }

    public String getFrom() {
        return mFrom;
    }

    public String getCoverImageUrl() {
        return mCoverImageUrl;
    }

    /**
     * Reads mIsAutoPlay, which is true unless the Builder was told otherwise.
     */
    public boolean getAutoPlay() {
        return mIsAutoPlay;
    }

    public boolean getGestureEnable() {
        return mGestureEnable;
    }

    /**
     * Private, so the only way to create an option is Builder.build(); each Builder field maps to
     * exactly one field here.
     */
    private MediaPlayerOption(Builder builder) {
        mHcodeEnable = builder.hcodeEnable;
        mInfoList = builder.infoList;
        mUseMediaDataSource = builder.useMediaDataSource;
        mIsLooping = builder.isLooping;
        mSpeedEnable = builder.speedEnable;
        mOrientationEnable = builder.orientationEnable;
        mFullScreenEnable = builder.fullScreenEnable;
        mFrom = builder.from;
        mIsAutoPlay = builder.isAutoPlay;
        mCoverImageUrl = builder.coverImageUrl;
        mGestureEnable = builder.gestureEnable;
    }

    public static class Builder {

        /**
         * Builder fields start at their defaults, and each setter overwrites one of them and
         * returns the same Builder for chaining.
         */
        private boolean hcodeEnable = false;
        private List<MediaInfo> infoList;
        private boolean useMediaDataSource = false;
        private boolean isLooping = false;
        /**
         * 是否允许倍速
         */
        private boolean speedEnable = false;
        private boolean orientationEnable = false;
        /**
         * Defaults to true; it is one of three flags that start enabled, along with isAutoPlay and
         * gestureEnable.
         */
        private boolean fullScreenEnable = true;
        private String from;
        private boolean isAutoPlay = true;
        /**
         * Empty rather than null by default, so getCoverImageUrl returns a non-null string unless
         * a caller explicitly sets null.
         */
        private String coverImageUrl = "";
        private boolean gestureEnable = true;


        /**
         * 是否开启硬解码
         *
         * @param hcodeEnable
         * @return
         */
        public Builder setHcodeEnable(boolean hcodeEnable) {
            this.hcodeEnable = hcodeEnable;
            return this;
        }

        /**
         * Keeps the caller's list object itself, not a copy; a null argument sets it back to null.
         */
        public Builder setMediaInfoList(List<MediaInfo> mediaInfoList) {
            this.infoList = mediaInfoList;
            return this;
        }

        /**
         * 是否使用 文件
         *
         * @param useMediaDataSource
         * @return
         */
        public Builder setUseMediaDataSource(boolean useMediaDataSource) {
            this.useMediaDataSource = useMediaDataSource;
            return this;
        }

        /**
         * 是否循环播放
         *
         * @param isLooping
         * @return
         */
        public Builder setIsLooping(boolean isLooping) {
            this.isLooping = isLooping;
            return this;
        }


        /**
         * 是否允许倍速
         *
         * @param speedEnable
         * @return
         */
        public Builder setSpeedEnable(boolean speedEnable) {
            this.speedEnable = speedEnable;
            return this;
        }

        /**
         * 方向是否动态切换
         *
         * @param orientationEnable
         * @return
         */
        public Builder setOrientationEnable(boolean orientationEnable) {
            this.orientationEnable = orientationEnable;
            return this;
        }

        /**
         * 全屏显示左上角的 返回按钮
         *
         * @param fullScreenEnable
         * @return
         */
        public Builder setFullScreenEnable(boolean fullScreenEnable) {
            this.fullScreenEnable = fullScreenEnable;
            return this;
        }


        /**
         * 来源
         *
         * @param from
         * @return
         */
        public Builder setFrom(String from) {
            // Free-form source label passed straight through to getFrom; null unless set.
            this.from = from;
            return this;
        }


        /**
         * 是否自动播放
         *
         * @param isAutoPlay
         * @return
         */
        public Builder setAutoPlay(boolean isAutoPlay) {
            this.isAutoPlay = isAutoPlay;
            return this;
        }

        /**
         * 视频播放封面图
         *
         * @param coverImageUrl
         * @return
         */
        public Builder setCoverImageUrl(String coverImageUrl) {
            this.coverImageUrl = coverImageUrl;
            return this;
        }

        /**
         * 是否支持影响播放器缩放，滑动，左右亮度调节
         *
         * @param gestureEnable
         * @return
         */
        public Builder setGestureEnable(boolean gestureEnable) {
            this.gestureEnable = gestureEnable;
            return this;
        }

        /**
         * Can be called repeatedly. Each call makes a new option from the Builder's current
         * values, but all of those options share the same MediaInfo list object.
         */
        public MediaPlayerOption build() {
            return new MediaPlayerOption(this);
        }
    }
}
