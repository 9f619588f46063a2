package com.lorvavik.phone.commons.widgets.photoview;

import android.graphics.RectF;

/**
 * Single-method interface, so a lambda can be passed where one is accepted.
 */
public interface PickerOnMatrixChangedListener {
    /**
     * Callback for when the Matrix displaying the Drawable has changed.
     *
     * @param rect - Rectangle displaying the Drawable's new bounds.
     */
    void onMatrixChanged(RectF rect);
}
