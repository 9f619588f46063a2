package com.lorvavik.mediaplayersdk.recoder;

/**
 * Receives the input level, 0 to 100.
 */
public interface IRecorderVolumeListener {

    void onVolume(int volume);
}
