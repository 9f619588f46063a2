package com.lorvavik.phone.commons.widgets.photoview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The view that shows a picked or opened picture, fitted into its bounds.
 */
public class PickerPhotoView extends AppCompatImageView {

    public PickerPhotoView(Context context) {
        this(context, null);
    }

    public PickerPhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PickerPhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.FIT_CENTER);
    }
}
