package com.lorvavik.mediaplayersdk.recoder;

/**
 * Receives the seconds left before the maximum duration.
 */
public interface IRecorderCountListener {

    void onCount(int count);
}
