/*
 * Receives elapsed recording time, which AudioRecorder passes in milliseconds.
 */
package com.lorvavik.mediaplayersdk.recoder;

public interface IRecorderTimer {
    void onTimer(long duration);
}
