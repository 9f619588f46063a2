/*
 * Callback receiving a visibility value as an int, used for changes in the player controller's
 * visibility.
 */
package com.lorvavik.mediaplayersdk.media;

public interface IVisibleChangeListener {

    void onChange(int visible);
}
