package com.lorvavik.mediaplayersdk.render;

/**
 * Told when the video surface shows a new state (created, resized or a frame rendered).
 */
public interface IMediaSurfaceUpdateListener {

    void onSurfaceUpdate();
}
