package com.lorvavik.mediaplayersdk.player;

/**
 * Describes one playable source; a list of these backs stream switching.
 */
public class MediaInfo {

    public String url;
    /**
     * 视频显示的名称
     */
    public String musicName;
    /**
     * 切换码率时，需要显示的 名称
     */
    public String audioName;
    /**
     * 切换码率，需要显示的 描述
     */
    public String des;
    /**
     * 专辑
     */
    public String albumName;
    /**
     * 作者的名称
     */
    public String singerName;
    /**
     * 是否是默认选中的 在url 列表中 只有一个默认选中
     */
    public boolean isDefaultSelect = false;

    public long fileSize;

    /**
     * Kept separately from fileSize; nothing here keeps the two in step.
     */
    public String fileSizeText;
}
