/*
 * Callback reporting whether the player has just entered or left full-screen mode.
 */
package com.lorvavik.mediaplayersdk.media;

public interface IPlayerFullScreenChangeListener {

    void onChange(boolean isFullScreen);
}
