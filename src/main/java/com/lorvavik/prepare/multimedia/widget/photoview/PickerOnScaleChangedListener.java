package com.lorvavik.prepare.multimedia.widget.photoview;

/**
 * PickerOnScaleChangedListener
 */
public interface PickerOnScaleChangedListener {

    /**
     * 缩放改变回调
     *
     * @param scaleFactor 缩放因子
     * @param focusX      X坐标
     * @param focusY      Y坐标
     */
    void onScaleChange(float scaleFactor, float focusX, float focusY);
}
