package com.lorvavik.prepare.multimedia.widget.photoview;

import android.graphics.RectF;

/**
 * PickerOnMatrixChangedListener
 *
 * Matrix改变监听
 */
public interface PickerOnMatrixChangedListener {

    /**
     * Matrix改变方法回调
     *
     * @param rectF 改变后的区域
     */
    void onMatrixChanged(RectF rectF);
}
