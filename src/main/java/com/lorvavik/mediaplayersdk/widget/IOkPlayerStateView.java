/*
 * Contract for a view that reports its current state code and accepts a state-change listener.
 */
package com.lorvavik.mediaplayersdk.widget;

public interface IOkPlayerStateView {
    /**
     * 返回当前状态
     */
    int getCurrentState();

    /**
     * 状态变化监听
     */
    void stateChangeListener(IPlayerStateChangeListener pListener);
}
