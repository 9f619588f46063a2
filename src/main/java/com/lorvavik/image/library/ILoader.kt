package com.lorvavik.image.library

import android.content.Context
import android.net.Uri
import com.lorvavik.image.library.callback.OnLoadBitmapListener
import com.lorvavik.image.library.callback.OnLoadExceptionListener
import com.lorvavik.image.library.option.ImageLoaderOptions
import com.lorvavik.image.library.view.WrapperImageView
import java.io.File

/**
 * Desc 加载接口
 */
interface ILoader {
    /**
     * 默认一般加载图片
     */
    fun load(view: WrapperImageView, uri: Uri, options: ImageLoaderOptions)

    /**
     * 加载图片，暂停
     */
    fun pause()

    /**
     * 加载图片，恢复
     */
    fun resume()

    /**
     * 加载bitmap数据
     */
    fun loadBitmap(context: Context, uri:Uri,options: ImageLoaderOptions,listener: OnLoadBitmapListener,failedListener: OnLoadExceptionListener?)

    /**
     * 加载缓存bitmap(没有相应的缓存将会加载)
     */
    fun loadCacheBitmap(context: Context,url:String,width: Int,height: Int,listener: OnLoadBitmapListener,failedListener: OnLoadExceptionListener?)

    /**
     * 清除指定uri的内存缓存
     */
    fun clearMemoryCaches(uri: Uri)

    /**
     * 清空硬盘缓存
     */
    fun clearDiskCaches(uri: Uri)

    /**
     * 清除指定uri的全部缓存
     */
    fun clearCaches(uri: Uri)

    /**
     * 清楚内存缓存
     */
    fun clearMemoryCaches()

    /**
     * 清除硬盘缓存
     */
    fun clearDiskCaches()

    /**
     * 清除全部缓存
     */
    fun clearCaches()

    /**
     * 获取cache file
     */
    fun getCacheFile(url: String) : File?
}
