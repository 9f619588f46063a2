package com.lorvavik.prepare.multimedia.widget.photoview;

/**
 * PickerOnGestureListener
 *
 * 手势监听器
 */
interface PickerOnGestureListener {

    /**
     * 拖拽
     *
     * @param dx 横坐标偏移
     * @param dy 纵坐标偏移
     */
    void onDrag(float dx, float dy);

    /**
     * 快速滑动
     *
     * @param startX    x坐标
     * @param startY    y坐标
     * @param velocityX 横向速度
     * @param velocityY 纵向速度
     */
    void onFling(float startX, float startY, float velocityX, float velocityY);

    /**
     * 缩放
     *
     * @param scaleFactor 缩放因子
     * @param focusX      x坐标
     * @param focusY      y坐标
     */
    void onScale(float scaleFactor, float focusX, float focusY);
}
