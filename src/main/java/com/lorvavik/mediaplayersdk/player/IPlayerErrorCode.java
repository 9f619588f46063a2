package com.lorvavik.mediaplayersdk.player;

/**
 * @Description: 错误码
 */
public interface IPlayerErrorCode {
    /**
     * 播放器未知错误
     */
    int PLAYER_ERROR = -1;
    /**
     * 播放资源准备失败
     */
    int PLAYER_PREPARE_ERROR = -2;
    /**
     * 缓冲超时
     */
    int PLAYER_BUFFER_TIME_OUT = -3;
    /**
     * 无网络
     */
    int PLAYER_NO_NETWORK = -4;
    /**
     * seek类型错误
     */
    int PLAYER_SEEK_ERROR = -5;
}
