package com.lorvavik.prepare.multimedia.widget.photoview;

import android.widget.ImageView;

/**
 * PickerOnOutsidePhotoTapListener
 *
 * 图片区域（非图片）点击监听
 */
public interface PickerOnOutsidePhotoTapListener {

    /**
     * 图片外区域点击回调
     *
     * @param imageView ImageView控件
     */
    void onOutsidePhotoTap(ImageView imageView);
}
