package com.lorvavik.mediaplayersdk.media;

/**
 * Told when the player stops on an error.
 */
public interface IPlayerErrorListener {

    void onError();
}
