/*
 * Turns frame show and hide callbacks into content view visibility changes, and it does so only
 * for the frame with id 0.
 */
package com.lorvavik.teacher.phone.widgets.library.frame.listener

import android.view.View
import com.lorvavik.teacher.phone.widgets.library.frame.AbsFrameWrapper

/**
 * 内容切换监听，用于切换具体的内容页面
 */
class ContentChangeListener : OnViewFrameChangeListener {

    override fun onShowFrame(
        frameWrapper: AbsFrameWrapper,
        id: Int,
        view: View
    ) {
        // id 0 为内容页面
        if (id == 0) {
            frameWrapper.showContentView()
        }
    }

    override fun onHideFrame(
        frameWrapper: AbsFrameWrapper,
        id: Int,
        view: View
    ) {
        // Any other id is ignored, so hiding it leaves the content view as it was.
        if (id == 0) {
            frameWrapper.hideContentView()
        }
    }

}
