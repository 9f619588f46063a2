/*
 * Tells a single tap from a double tap by timing. A first tap schedules the single-click action
 * 300 ms later on a Handler tied to the constructing thread. A second tap within that window
 * cancels it and runs the double-click action at once.
 */
package com.lorvavik.mediaplayersdk.util;

import android.os.Handler;

/**
 * 二次点击工具类
 * 该工具使用2次点击时间间隔区分单双击
 */
public class DoubleClickUtil {
    /**
     * 双击间隔时间
     */
    private static final long DOUBLE_CLICK_INTERVAL = 300;
    private Handler mDoubleClickHandler = null;
    private long mLastClickTime = 0L;

    public DoubleClickUtil(){
        if (null == mDoubleClickHandler) {
            mDoubleClickHandler = new Handler();
        }
    }

    public void doDoubleClick(Runnable clickRunnable, Runnable doubleClickRunnable) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - mLastClickTime < DOUBLE_CLICK_INTERVAL) {
            // Zeroing the time lets a third tap start a new pair instead of counting as another
            // double tap.
            mLastClickTime = 0;
            if (null != mDoubleClickHandler) {
                mDoubleClickHandler.removeCallbacksAndMessages(null);
            }
            doubleClickRunnable.run();
        } else {
            mLastClickTime = System.currentTimeMillis();
            if (null == mDoubleClickHandler) {
                mDoubleClickHandler = new Handler();
            }
            mDoubleClickHandler.postDelayed(clickRunnable, DOUBLE_CLICK_INTERVAL);
        }
    }
}
