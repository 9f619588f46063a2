package com.lorvavik.image.library.callback

import android.net.Uri
import com.lorvavik.image.library.view.WrapperImageView

/**
 * Desc 图片加载监听（这里没有监听各种缓存的流程问题，但是可以通过底层获取）
 */
interface OnImageLoadListener {

    /**
     * 加载成功(渲染结束)
     */
    fun onCompleted(view: WrapperImageView,url: Uri)

    /**
     * 加载失败
     */
    fun onFailed(view: WrapperImageView,url: Uri,exception: Throwable)

}
