/*
 * Implements ILoader on top of Fresco, so every call expects Fresco to be initialized first. For
 * view loads, load builds a GenericDraweeHierarchy from the options. getFrescoController then
 * builds an image request with resize, priority and shape, and may also put rounding on that same
 * hierarchy, so the hierarchy has to exist first. The bitmap methods skip views and subscribe to
 * decoded images straight from the image pipeline. The remaining methods forward pause, resume,
 * eviction and disk-cache lookups to the shared pipeline, so they affect every user of it, not one
 * view.
 */
package com.lorvavik.image.library.impl.fresco

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Animatable
import android.net.Uri
import com.facebook.binaryresource.FileBinaryResource
import com.facebook.cache.common.SimpleCacheKey
import com.facebook.common.executors.CallerThreadExecutor
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.DataSource
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.generic.GenericDraweeHierarchy
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.facebook.drawee.generic.RoundingParams
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.core.ImagePipelineFactory
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber
import com.facebook.imagepipeline.image.CloseableImage
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.lorvavik.image.library.ILoader
import com.lorvavik.image.library.callback.OnLoadBitmapListener
import com.lorvavik.image.library.callback.OnLoadExceptionListener
import com.lorvavik.image.library.impl.fresco.progress.FrescoImageLoadProgress
import com.lorvavik.image.library.impl.fresco.scaletype.FrescoScaleType
import com.lorvavik.image.library.impl.fresco.transformation.FrescoPostProcessor
import com.lorvavik.image.library.option.ImageLoaderOptions
import com.lorvavik.image.library.option.Priority
import com.lorvavik.image.library.view.WrapperImageView
import java.io.File

/**
 * The two helper fields are created once per instance and reused by every load call.
 */
class FrescoLoader : ILoader {

    /**渲染改图片模式*/
    private val frescoScaleType = FrescoScaleType()

    /**显示进度*/
    private val frescoImageLoadProgress = FrescoImageLoadProgress()

    /**
     * Runs in a fixed order: hierarchy, controller builder, then the optional listener. The
     * listener has to be set on the builder before build(), because the built controller takes its
     * listener from the builder. If the view's context is null, a NullPointerException is thrown
     * before any work starts.
     */
    override fun load(
        view: WrapperImageView,
        uri: Uri,
        options: ImageLoaderOptions
    ) {
        //获取content
        val context=  view.context ?: throw NullPointerException("View show attach to Window!")

        //获取drawee hierarchy
        val draweeHierarchy = getDraweeHierarchyFromOptions(context, options)

        //controller
        val draweeController = getFrescoController(context, uri, options, draweeHierarchy)

        //如果传入了监听，那么就去配置
        options.onImageLoadListener?.let {
            //设置监听器错误回调
            draweeController.controllerListener = object : BaseControllerListener<ImageInfo>(){
                // Reports the throwable to the caller's listener after the base handling. Failures
                // of intermediate images arrive through onIntermediateImageFailed instead and are
                // not reported.
                override fun onFailure(id: String?, throwable: Throwable) {
                    super.onFailure(id, throwable)
                    it.onFailed(view,uri,throwable)
                }

                // Fires when the final image is set, and only then is onCompleted reported;
                // intermediate results from progressive loads do not trigger it.
                override fun onFinalImageSet(
                    id: String?,
                    imageInfo: ImageInfo?,
                    animatable: Animatable?
                ) {
                    super.onFinalImageSet(id, imageInfo, animatable)
                    it.onCompleted(view,uri)
                }

                // Release, submit and intermediate events only call the base and are not passed on
                // to OnImageLoadListener.
                override fun onRelease(id: String?) {
                    super.onRelease(id)
                }

                override fun onSubmit(id: String?, callerContext: Any?) {
                    super.onSubmit(id, callerContext)
                }

                override fun onIntermediateImageSet(id: String?, imageInfo: ImageInfo?) {
                    super.onIntermediateImageSet(id, imageInfo)
                }

                override fun onIntermediateImageFailed(id: String?, throwable: Throwable?) {
                    super.onIntermediateImageFailed(id, throwable)
                }
            }
        }

        //builder
        val builder = draweeController.build()

        view.setAspectRatio(options.aspectRatio)

        //绑定数据
        view.hierarchy = draweeHierarchy
        // Hierarchy and controller both come from this call, so a reused view drops its previous
        // placeholder, rounding and request.
        view.controller = builder
    }
    /**
     * 获取所需要的控制器
     */
    private fun getFrescoController(
        context: Context,
        uri:Uri,
        options: ImageLoaderOptions,
        draweeHierarchy: GenericDraweeHierarchy
    ): PipelineDraweeControllerBuilder{
        // Resize happens only when both sizes are positive: width 200 with height 0 decodes at
        // full size. Local thumbnail previews are enabled only together with a resize.
        val imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(uri)
        if (options.width > 0 && options.height > 0) {
            val resizeOptions = ResizeOptions(options.width, options.height)
            imageRequestBuilder.resizeOptions = resizeOptions
            imageRequestBuilder.isLocalThumbnailPreviewsEnabled=true
        }
        // Maps this library's priority to Fresco's: LOW and HIGH map directly, and any other value
        // becomes MEDIUM.
        when (options.priority) {
            Priority.LOW-> {
                imageRequestBuilder.requestPriority = com.facebook.imagepipeline.common.Priority.LOW
            }
            Priority.HIGH -> {
                imageRequestBuilder.requestPriority = com.facebook.imagepipeline.common.Priority.HIGH
            }
            else -> {
                imageRequestBuilder.requestPriority = com.facebook.imagepipeline.common.Priority.MEDIUM
            }
        }
        // A fresh RoundingParams is made per call and attached to the hierarchy only in the circle
        // or corner branch. The flags are tested in order 1, 2, 4 and only the first match
        // applies, so circle wins over corners, and either one skips the transformation.
        val roundingParams = RoundingParams()
        //形状标志位：1 圆形，2 圆角，4 自定义变换
        if (ImageLoaderOptions.checkShapeFlag(options.shapeFlag, 1)) {
            roundingParams.setRoundAsCircle(true)
            roundingParams.borderColor = options.cornerBorderColor
            roundingParams.borderWidth = options.cornerBorderWidth.toFloat()
            draweeHierarchy.roundingParams = roundingParams
        } else if (ImageLoaderOptions.checkShapeFlag(options.shapeFlag, 2)) {
            // Per-corner radii, when given, take precedence over the single radius.
            if (options.cornersRadii != null) {
                roundingParams.setCornersRadii(options.cornersRadii)
            } else {
                roundingParams.setCornersRadius(options.cornersRadius)
            }
            roundingParams.borderColor = options.cornerBorderColor
            roundingParams.borderWidth = options.cornerBorderWidth.toFloat()
            draweeHierarchy.roundingParams = roundingParams
        }else if(ImageLoaderOptions.checkShapeFlag(options.shapeFlag, 4)){
            // Flag 4 without a transformation leaves the request unchanged. Otherwise the
            // transformation runs as a Fresco postprocessor on the decoded image.
            options.transformation?.let {
                imageRequestBuilder.postprocessor = FrescoPostProcessor(
                    context,
                    it
                )
            }
        }
        //创建一个controller（uriFlag 0x40 位开启动图自动播放）
        return Fresco.newDraweeControllerBuilder().apply {
            // Auto-play is on when bit 0x40 of uriFlag is set: 0x41 and 0x40 gives 0x40, so true;
            // 0x01 gives 0, so false. setImageRequest replaces the plain request that setUri
            // creates, so resize, priority and the postprocessor take effect. The builder is
            // returned unbuilt so the caller can still attach a listener.
            setAutoPlayAnimations((options.uriFlag and 0x40) != 0)
        }.setUri(uri).setImageRequest(imageRequestBuilder.build())
    }

    /**
     * 根据options获取响应的hierarchy
     */
    private fun getDraweeHierarchyFromOptions(
        context: Context,
        options: ImageLoaderOptions
    ) : GenericDraweeHierarchy{
        //获取一个builder
        val genericDraweeHierarchyBuilder = GenericDraweeHierarchyBuilder(context.resources)
        // -1 stands for no resource and leaves the hierarchy without a placeholder; the same rule
        // applies to the failure image below.
        if (-1 != options.placeHolderRes) {
            genericDraweeHierarchyBuilder.setPlaceholderImage(options.placeHolderRes)
        }
        if (-1 != options.errorRes) {
            genericDraweeHierarchyBuilder.setFailureImage(options.errorRes)
        }

        // Fade duration is passed through unchanged, while the scale type goes through
        // FrescoScaleType to get Fresco's type.
        genericDraweeHierarchyBuilder.setFadeDuration(options.fadeDuration)
        genericDraweeHierarchyBuilder.actualImageScaleType = frescoScaleType.getScaleType(options.scaleType)

        // A progress drawable is installed only when the options supply one.
        options.progressDrawable?.let {
            frescoImageLoadProgress.setProgressDrawable(genericDraweeHierarchyBuilder,it)
        }
        //获取适配的hierarchy
        return genericDraweeHierarchyBuilder.build()
    }

    /**
     * Builds the request much like getFrescoController, but with no rounding, postprocessor or
     * controller, and with progressive rendering on. The context becomes the caller context of the
     * fetch. CallerThreadExecutor runs callbacks on whatever thread the pipeline delivers the
     * result on, so listeners must not assume the main thread.
     */
    override fun loadBitmap(
        context: Context,
        uri: Uri,
        options: ImageLoaderOptions,
        listener: OnLoadBitmapListener,
        failedListener: OnLoadExceptionListener?
    ) {
        //获取imagePipeline的接口来加载图片
        val imagePipeline = Fresco.getImagePipeline()
        //设置聚雷数据的uri
        val imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(uri).apply {
            // Only this method turns on progressive rendering; load and loadCacheBitmap leave it
            // at the builder default.
            isProgressiveRenderingEnabled = true
        }
        //设置大小
        if (options.width > 0 && options.height > 0) {
            val resizeOptions = ResizeOptions(options.width, options.height)
            imageRequestBuilder.resizeOptions = resizeOptions
            imageRequestBuilder.isLocalThumbnailPreviewsEnabled=true
        }

        when (options.priority) {
            Priority.LOW-> {
                imageRequestBuilder.requestPriority = com.facebook.imagepipeline.common.Priority.LOW
            }
            Priority.HIGH -> {
                imageRequestBuilder.requestPriority = com.facebook.imagepipeline.common.Priority.HIGH
            }
            else -> {
                imageRequestBuilder.requestPriority = com.facebook.imagepipeline.common.Priority.MEDIUM
            }
        }

        //订阅bitmap数据（目前仅仅首帧）
        val dataSource = imagePipeline.fetchDecodedImage(imageRequestBuilder.build(),context)

        //订阅图片数据
        dataSource.subscribe(object : BaseBitmapDataSubscriber() {

            // The bitmap can be null when the decoded image is not a plain bitmap. It is backed by
            // a reference that the base subscriber closes after this returns, so a listener has to
            // copy it to keep it.
            override fun onNewResultImpl(bitmap: Bitmap?) {
                listener.onLoadBitmap(bitmap)
            }

            // Forwards the cause only when a failure listener was given; without one, a failure
            // goes unreported.
            override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {
                failedListener?.onLoadFailed(uri,dataSource?.failureCause)
            }

            // Besides calling onFailureImpl, the base closes the data source afterwards.
            override fun onFailure(dataSource: DataSource<CloseableReference<CloseableImage>>) {
                //super.onFailure 已经回调 onFailureImpl
                super.onFailure(dataSource)
            }

        }, CallerThreadExecutor.getInstance())

    }

    /**
     * Pauses the whole shared pipeline rather than one request, until resume is called.
     */
    override fun pause() {
        Fresco.getImagePipeline().pause()
    }

    override fun resume() {
        Fresco.getImagePipeline().resume()
    }

    /**
     * Despite the name, this is an ordinary decoded-image fetch: the pipeline returns a cached
     * image when it has one and otherwise loads it. Unlike loadBitmap, it sets no priority, no
     * progressive rendering and no thumbnail previews. Results follow the same thread and bitmap
     * rules.
     */
    override fun loadCacheBitmap(
        context: Context,
        url: String,
        width: Int,
        height: Int,
        listener: OnLoadBitmapListener,
        failedListener: OnLoadExceptionListener?
    ) {
        //获取imagePipeline的接口来加载图片
        val imagePipeline = Fresco.getImagePipeline()
        //设置聚雷数据的uri
        val imageRequestBuilder: ImageRequestBuilder
        val uri = Uri.parse(url)
        imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(uri)
        // As in the other paths, both sizes must be positive for a resize to apply.
        if (width > 0 && height > 0) {
            imageRequestBuilder.resizeOptions = ResizeOptions(width, height)
        }
        //订阅bitmap数据（目前仅仅首帧）
        val dataSource = imagePipeline.fetchDecodedImage(imageRequestBuilder.build(), context)
        //订阅图片数据
        dataSource.subscribe(object : BaseBitmapDataSubscriber() {
            override fun onNewResultImpl(bitmap: Bitmap?) {
                listener.onLoadBitmap(bitmap)
            }

            override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {
                failedListener?.onLoadFailed(uri,dataSource?.failureCause)
            }
        }, CallerThreadExecutor.getInstance())
    }

    /**
     * Looks only in the main disk cache, using the raw url string as the key, so it finds an entry
     * only if it was stored under exactly that string. Returns null when nothing is cached or the
     * resource is not backed by a file.
     */
    override fun getCacheFile(url: String): File? {
        val imagePipelineFactory: ImagePipelineFactory = Fresco.getImagePipelineFactory()
        val fileCache = imagePipelineFactory.mainFileCache
        val cacheKey = SimpleCacheKey(url)
        val fileResource = fileCache.getResource(cacheKey)
        return if (null == fileResource || fileResource !is FileBinaryResource) {
            null
        } else fileResource.file
    }

    /**
     * Per-uri eviction: memory only here, disk only in clearDiskCaches, and both in clearCaches.
     */
    override fun clearMemoryCaches(uri: Uri) {
        Fresco.getImagePipeline().evictFromMemoryCache(uri)
    }

    override fun clearDiskCaches(uri: Uri) {
        Fresco.getImagePipeline().evictFromDiskCache(uri)
    }

    override fun clearCaches(uri: Uri) {
        Fresco.getImagePipeline().evictFromCache(uri)
    }

    /**
     * The no-argument variants clear the pipeline's caches for all images, not just one uri.
     */
    override fun clearMemoryCaches() {
        Fresco.getImagePipeline().clearMemoryCaches()
    }

    override fun clearDiskCaches() {
        Fresco.getImagePipeline().clearDiskCaches()
    }

    override fun clearCaches() {
        Fresco.getImagePipeline().clearCaches()
    }

}
