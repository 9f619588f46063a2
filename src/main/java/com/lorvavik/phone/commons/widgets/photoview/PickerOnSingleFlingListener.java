package com.lorvavik.phone.commons.widgets.photoview;

import android.view.MotionEvent;

/**
 * Returning true reports the fling as consumed; e1 is the down event that started the gesture and
 * e2 the move that triggered this callback.
 */
public interface PickerOnSingleFlingListener {

    /**
     * A callback to receive a onFling callback.
     *
     * @param e1        - The first down motion event that started the fling.
     * @param e2        - The move motion event that triggered the current onFling.
     * @param velocityX - The velocity of this fling along the x axis.
     * @param velocityY - The velocity of this fling along the y axis.
     * @return - true if the event is consumed
     */
    boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                    float velocityY);

}
