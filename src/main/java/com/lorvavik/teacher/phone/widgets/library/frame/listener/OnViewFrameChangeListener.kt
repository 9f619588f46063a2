package com.lorvavik.teacher.phone.widgets.library.frame.listener

import android.view.View
import com.lorvavik.teacher.phone.widgets.library.frame.AbsFrameWrapper

/**
 * Notified when a frame is shown or hidden; the wrapper is passed so one listener can serve
 * several.
 */
interface OnViewFrameChangeListener {
    /**
     * 显示 FrameWrapper 回调
     *
     * @param id   FrameWrapper ID
     * @param view wrapper 绑定的 view
     */
    fun onShowFrame(frameWrapper: AbsFrameWrapper, id: Int, view: View)

    /**
     * 隐藏 FrameWrapper 回调
     *
     * @param id   FrameWrapper ID
     * @param view wrapper 绑定的 view
     */
    fun onHideFrame(frameWrapper: AbsFrameWrapper, id: Int, view: View)
}
