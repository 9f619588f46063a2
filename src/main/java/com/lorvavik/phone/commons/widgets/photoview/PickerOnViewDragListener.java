package com.lorvavik.phone.commons.widgets.photoview;

/**
 * The dx and dy values are per-event deltas, not totals since the drag began.
 */
public interface PickerOnViewDragListener {
    /**
     * Callback for when the photo is experiencing a drag event.
     *
     * @param dx The change of the coordinates in the x-direction
     * @param dy The change of the coordinates in the y-direction
     */
    void onDrag(float dx, float dy);
}
