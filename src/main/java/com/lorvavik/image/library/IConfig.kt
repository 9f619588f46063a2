/*
 * Setup contract taking the Application and two library configs, plus a Boolean loadWithContext
 * query.
 */
package com.lorvavik.image.library

import android.app.Application

/**
 * Desc 配置接口
 */
interface IConfig<T1,T2> {
    fun init(
        application: Application,
        imagePipelineConfig: T1,
        draweeConfig: T2
    )
    fun loadWithContext():Boolean
}
