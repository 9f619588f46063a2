/*
 * Contract for recorders: start, stop, cancel and release lifecycle, listener registration, a
 * state query, and pause and resume that report success.
 */
package com.lorvavik.mediaplayersdk.recoder;

public interface IRecoder {
    void start(String output, String fileName);
    void stop();
    void cancel();
    void release();
    void setRecorderStateListener(IRecorderStateListener listener);
    void setVolumeListener(IRecorderVolumeListener listener, long period);
    void setRecorderCountListener(IRecorderCountListener listener);
    void setRecorderTimer(IRecorderTimer listener);
    int getRecorderState();
    boolean pause();
    boolean resume();
}
