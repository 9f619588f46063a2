package com.lorvavik.mediaplayersdk.util;

/**
 * Receives a media length in milliseconds, 0 when it could not be read.
 */
public interface IMediaDuration {

    void getDuration(long duration);
}
