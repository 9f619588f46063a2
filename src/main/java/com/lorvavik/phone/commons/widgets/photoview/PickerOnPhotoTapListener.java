package com.lorvavik.phone.commons.widgets.photoview;

import android.widget.ImageView;

/**
 * Unlike the view tap listener, coordinates here are measured from the drawable's edges rather
 * than the view's.
 */
public interface PickerOnPhotoTapListener {
    /**
     * A callback to receive where the user taps on a photo.
     *
     * @param view - View the user tapped.
     * @param x    - where the user tapped from the left of the Drawable.
     * @param y    - where the user tapped from the top of the Drawable.
     */
    void onPhotoTap(ImageView view, float x, float y);
}
