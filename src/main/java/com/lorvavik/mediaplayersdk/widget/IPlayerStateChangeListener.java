/*
 * Callback that receives the state code after a state view changes state.
 */
package com.lorvavik.mediaplayersdk.widget;

/**
 * 状态监听
 */
public interface IPlayerStateChangeListener {
    void onChange(int currentState);
}
