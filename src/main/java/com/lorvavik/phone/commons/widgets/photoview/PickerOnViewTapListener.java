package com.lorvavik.phone.commons.widgets.photoview;

import android.view.View;

/**
 * Coordinates are relative to the view, so taps on padding or empty space are still reported.
 */
public interface PickerOnViewTapListener {
    /**
     * A callback to receive where the user taps on the view.
     *
     * @param view - View the user tapped.
     * @param x    - where the user tapped from the left of the View.
     * @param y    - where the user tapped from the top of the View.
     */
    void onViewTap(View view, float x, float y);
}
