package com.lorvavik.prepare.multimedia.widget.photoview;

import android.widget.ImageView;

/**
 * PickerOnPhotoTapListener
 */
public interface PickerOnPhotoTapListener {

    /**
     * 图片区域点击回调
     *
     * @param imageView ImageView控件
     * @param x         x坐标
     * @param y         y坐标
     */
    void onPhotoTap(ImageView imageView, float x, float y);
}
