package com.lorvavik.phone.commons.widgets.photoview;

/**
 * The scale factor is paired with the gesture's focal point so callers can tell where zooming
 * centres.
 */
public interface PickerOnScaleChangedListener {
    /**
     * Callback for when the scale changes
     *
     * @param scaleFactor the scale factor
     * @param focusX      focal point X position
     * @param focusY      focal point Y position
     */
    void onScaleChange(float scaleFactor, float focusX, float focusY);
}
