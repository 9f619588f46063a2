package com.lorvavik.phone.commons.widgets.photoview;

import android.widget.ImageView;

/**
 * The view is passed back so one listener can serve several image views.
 */
public interface PickerOnOutsidePhotoTapListener {
    /**
     * A callback for when the user taps outside of the photo.
     *
     * @param imageView - ImageView the user tapped.
     */
    void onOutsidePhotoTap(ImageView imageView);
}
