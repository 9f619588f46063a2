package com.lorvavik.prepare.multimedia.widget.photoview;

/**
 * PickerOnViewDragListener
 *
 * 拖拽监听类
 */
public interface PickerOnViewDragListener {

    /**
     * 拖拽方法
     *
     * @param dx 横坐标偏移
     * @param dy 纵坐标偏移
     */
    void onDrag(float dx, float dy);
}
