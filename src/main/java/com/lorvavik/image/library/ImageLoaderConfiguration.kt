/*
 * Global entry point holding one FrescoConfig, created on first access of this object. init
 * forwards the application and the optional Fresco configs unchanged, so null is passed through as
 * null. getConfig exposes the same instance only within the module.
 */
package com.lorvavik.image.library

import android.app.Application
import com.facebook.drawee.backends.pipeline.DraweeConfig
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.lorvavik.image.library.impl.fresco.FrescoConfig

/**
 * Desc 全局配置类
 */
object ImageLoaderConfiguration {
    private val config = FrescoConfig()

    fun <T1: ImagePipelineConfig,T2: DraweeConfig> init(
        application: Application,
        imagePipelineConfig: T1? = null,
        draweeConfig: T2? = null
    ) {
        config.init(application,imagePipelineConfig,draweeConfig)
    }

    internal fun getConfig() = config

}
