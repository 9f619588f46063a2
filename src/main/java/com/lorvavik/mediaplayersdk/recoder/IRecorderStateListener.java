package com.lorvavik.mediaplayersdk.recoder;

/**
 * Recorder life cycle. onFaild carries a negative code, see AudioRecorder.
 */
public interface IRecorderStateListener {

    void onStart(String fileName);

    void onStop(String fileName, String outputPath, long duration);

    void onCancel(String fileName);

    void onFaild(String fileName, String msg, int errorCode);
}
