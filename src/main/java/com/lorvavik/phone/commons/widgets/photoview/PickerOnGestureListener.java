/*
 * Package-private callback contract for drag deltas, fling start point and velocity, and scale
 * around a focus point.
 */
package com.lorvavik.phone.commons.widgets.photoview;

interface PickerOnGestureListener {
    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX,
                 float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);
}
