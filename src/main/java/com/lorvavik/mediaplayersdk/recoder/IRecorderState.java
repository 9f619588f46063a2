package com.lorvavik.mediaplayersdk.recoder;

/**
 * Values returned by getRecorderState; AudioRecorder starts at STATE_IDLE.
 */
public interface IRecorderState {
    int STATE_IDLE = -1;//空闲状态
    int STATE_RECORDING = 1;//录制中
    int STATE_STOP = 2;//停止
    int STATE_PAUSE = 3;//暂停
}
