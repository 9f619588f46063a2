package com.lorvavik.mediaplayersdk.media;

/**
 * Told when the playback speed changes.
 */
public interface IPlayerSpeedListener {

    void setSpeed(float speed);
}
