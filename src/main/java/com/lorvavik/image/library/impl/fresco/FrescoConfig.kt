package com.lorvavik.image.library.impl.fresco

import android.app.Application
import com.facebook.drawee.backends.pipeline.DraweeConfig
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.lorvavik.image.library.IConfig

/**
 * Desc Fresco 初始化配置
 */
class FrescoConfig : IConfig<ImagePipelineConfig?, DraweeConfig?> {

    override fun init(
        application: Application,
        imagePipelineConfig: ImagePipelineConfig?,
        draweeConfig: DraweeConfig?
    ) {
        Fresco.initialize(application, imagePipelineConfig, draweeConfig)
    }

    /**
     * Fresco follows the drawee view's attach and detach itself, so no fragment or activity is kept.
     */
    override fun loadWithContext(): Boolean = false
}
