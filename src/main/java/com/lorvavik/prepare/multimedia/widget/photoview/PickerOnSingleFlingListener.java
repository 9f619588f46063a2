package com.lorvavik.prepare.multimedia.widget.photoview;

import android.view.MotionEvent;

/**
 * PickerOnSingleFlingListener
 */
public interface PickerOnSingleFlingListener {

    /**
     * 快速滑动
     *
     * @param e1        事件
     * @param e2        事件
     * @param velocityX x轴滑动速度
     * @param velocityY y轴滑动速度
     * @return 是否处理
     */
    boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
}
