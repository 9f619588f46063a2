package com.lorvavik.prepare.multimedia.widget.photoview;

import android.view.View;

/**
 * PickerOnViewTapListener
 *
 * 当前图片区域点击监听接口
 */
public interface PickerOnViewTapListener {

    /**
     * 图片区域点击方法
     *
     * @param view 点击的图片View
     * @param x    x坐标
     * @param y    y坐标
     */
    void onViewTap(View view, float x, float y);
}
