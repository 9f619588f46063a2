/*
 * Provides a single entry point for image loading that hands all work to one shared FrescoLoader.
 * The with() overloads make a Builder that holds a Context and, when ImageLoaderConfiguration
 * allows it, a fragment or activity kept behind a SoftReference. Setters on the Builder only
 * change its mutable fields and return the same Builder. Nothing loads until a terminal call
 * (target, load or loadBitmap), which calls build() and passes the resulting ImageLoaderOptions to
 * the loader. The cache and bitmap methods on the object itself skip the Builder and forward
 * straight to the same loader.
 */
package com.lorvavik.image.library

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import android.view.View
import android.widget.ImageView
import com.lorvavik.image.library.callback.OnImageLoadListener
import com.lorvavik.image.library.callback.OnLoadBitmapListener
import com.lorvavik.image.library.callback.OnLoadExceptionListener
import com.lorvavik.image.library.impl.fresco.FrescoLoader
import com.lorvavik.image.library.option.ImageLoaderOptions
import com.lorvavik.image.library.option.Priority
import com.lorvavik.image.library.progress.drawable.ImageProgressDrawable
import com.lorvavik.image.library.progress.drawable.RingImageProgressDrawable
import com.lorvavik.image.library.transformation.BitmapTransformation
import com.lorvavik.image.library.view.WrapperImageView
import java.io.File
import java.lang.ref.SoftReference

object ImageLoader {

    /**
     * Every Builder and every top-level method on this object uses this one instance, so cache
     * clears affect the same loader that serves loads.
     */
    private val loader: FrescoLoader
    /**
     * A new builder with no context on each read, so one user's settings never reach the next.
     * On it every load except target() throws NullPointerException, and so does ringProgress()
     * without a context.
     */
    val EMPTY: Builder get() = Builder(null, null)

    init {
        // Runs once, the first time the ImageLoader object is accessed, before any with() call can
        // reach the loader.
        loader = FrescoLoader()
    }

    fun with(context: Context): Builder {
        // The context is passed both as the Context and as the lifecycle item, whatever
        // loadWithContext() returns.
        return Builder(context, context)
    }

    fun with(fragment: Fragment): Builder {
        // fragment.context is null while the fragment is not attached, so this throws instead of
        // returning a Builder.
        val context = fragment.context
                ?: throw NullPointerException("context is null!")
        // The fragment becomes the item only when loadWithContext() is true; otherwise the item is
        // null and only the Context goes forward.
        return Builder(
                context,
                if (ImageLoaderConfiguration.getConfig().loadWithContext())
                    fragment
                else null)
    }

    fun with(activity: Activity): Builder {
        return Builder(activity,
                if (ImageLoaderConfiguration.getConfig().loadWithContext())
                    activity
                else
                    null)
    }

    fun with(activity: FragmentActivity): Builder {
        // For a FragmentActivity argument, Kotlin picks this overload over the Activity one
        // because it is more specific; the item rule is the same.
        return Builder(
                activity,
                if (ImageLoaderConfiguration.getConfig().loadWithContext())
                    activity
                else null)
    }

    fun loadCacheBitmap(
            context: Context,
            url: String,
            width: Int,
            height: Int,
            listener: OnLoadBitmapListener) {
        // Passes no exception listener, so this overload has no way to report failures to the
        // caller.
        loader.loadCacheBitmap(context, url, width, height, listener, null)
    }

    fun loadCacheBitmap(
            context: Context,
            url: String,
            width: Int,
            height: Int,
            listener: (Bitmap) -> Unit) {
        // Wraps the Kotlin lambda in the Java-style listener that the loader expects.
        loader.loadCacheBitmap(context, url, width, height,
                OnLoadBitmapListener { resource -> listener(resource) }, null)
    }

    fun loadCacheBitmap(
            context: Context,
            url: String,
            listener: (Bitmap) -> Unit) {
        // This overload takes no size, so it passes -1 for both width and height.
        loader.loadCacheBitmap(context, url, -1, -1,
                OnLoadBitmapListener { resource -> listener(resource) }, null)
    }

    fun loadCacheBitmap(
            context: Context,
            url: String,
            listener: OnLoadBitmapListener,
            callback: (Uri, Throwable?) -> Unit) {
        // Adapts the (Uri, Throwable?) lambda to OnLoadExceptionListener, so the caller gets both
        // success and failure callbacks.
        loader.loadCacheBitmap(context, url, -1, -1,
                listener, OnLoadExceptionListener { uri, throwable -> callback(uri, throwable) })
    }

    fun getCacheFile(url: String): File? {
        // Returns whatever the loader gives back; null is passed straight through to the caller.
        return loader.getCacheFile(url)
    }

    fun clearMemoryCaches(uri: Uri) {
        loader.clearMemoryCaches(uri)
    }

    fun clearDiskCaches(uri: Uri) {
        loader.clearDiskCaches(uri)
    }

    fun clearCaches(uri: Uri) {
        loader.clearCaches(uri)
    }

    fun clearMemoryCaches() {
        loader.clearMemoryCaches()
    }

    fun clearDiskCaches() {
        loader.clearDiskCaches()
    }

    fun clearCaches() {
        loader.clearCaches()
    }

    /**
     * context is null only for builders made through EMPTY, and every method that needs it checks
     * it first.
     */
    class Builder(
            val context: Context?,
            contextItem: Any?) {
        /**
         * A SoftReference keeps the builder from holding the fragment or activity strongly, so
         * get() may return null after garbage collection.
         */
        internal var item: SoftReference<Any?> = SoftReference(contextItem)

        /**
         * Stays Uri.EMPTY when no source setter is called, and build() then carries the empty Uri
         * to the loader.
         */
        internal var uri: Uri = Uri.EMPTY
        /**
         * A bit set that starts at 1. Source setters OR bits in and nothing clears them, so file()
         * followed by assets() gives 1|2|8 = 11 while uri holds only the asset Uri. url() and
         * uri() leave the flag unchanged.
         */
        internal var uriFlag = 1
        internal var priority = Priority.MEDIUM

        internal var width: Int = 0
        internal var height: Int = 0
        internal var fadeDuration = 300
        /**
         * Stays -1 until placeHolder() or apply() sets it.
         */
        @DrawableRes
        internal var placeHolderRes = -1
        @DrawableRes
        internal var errorRes = -1
        internal var scaleType = ImageView.ScaleType.CENTER_CROP
        internal var aspectRatio = 1f

        /**
         * Bits: 1 means circle, 2 means corners, 4 means transformation. They combine, so circle()
         * then cornersRadius(8f) gives 3.
         */
        internal var shapeFlag: Int = 0
        internal var cornersRadius: Float = 0.toFloat()
        internal var cornersRadii: FloatArray? = null
        internal var cornerBorderColor: Int = 0
        internal var cornerBorderWidth: Int = 0
        internal var target: View? = null


        internal var transformation: BitmapTransformation? = null
        internal var progressDrawable: ImageProgressDrawable? = null
        internal var onImageLoadListener: OnImageLoadListener? = null
        internal var onLoadExceptionListener: OnLoadExceptionListener? = null

        /**
         * Overwrites every option field, including uriFlag and shapeFlag, but leaves context, item
         * and target alone. Setters called before apply() are therefore lost, so call apply()
         * first and adjust afterward.
         */
        fun apply(options: ImageLoaderOptions): Builder {
            uri = options.uri
            uriFlag = options.uriFlag
            width = options.width
            height = options.height
            priority = options.priority
            fadeDuration = options.fadeDuration
            placeHolderRes = options.placeHolderRes
            aspectRatio = options.aspectRatio
            errorRes = options.errorRes
            shapeFlag = options.shapeFlag
            scaleType = options.scaleType
            cornersRadius = options.cornersRadius
            cornersRadii = options.cornersRadii
            cornerBorderColor = options.cornerBorderColor
            cornerBorderWidth = options.cornerBorderWidth
            onImageLoadListener = options.onImageLoadListener
            onLoadExceptionListener = options.onLoadExceptionListener
            transformation = options.transformation
            progressDrawable = options.progressDrawable
            return this
        }

        public fun url(url: String): Builder {
            // Uri.parse does not validate its input; a malformed string still produces a Uri.
            uri(Uri.parse(url))
            return this
        }

        public fun uri(uri: Uri): Builder {
            this.uri = uri
            return this
        }

        public fun file(file: File): Builder {
            // A file source ORs in bit 2; from the starting flag this gives 1|2 = 3.
            uri(Uri.fromFile(file)).applyUriFlag(2)
            return this
        }

        public fun assets(path: String): Builder {
            // Builds an "asset"-scheme Uri with the given path and ORs in bit 8.
            uri(Uri.Builder().scheme("asset").path(path).build())
                    .applyUriFlag(8)
            return this
        }

        public fun contentProvider(path: String): Builder {
            uri(Uri.Builder().scheme("content").path(path).build())
                    .applyUriFlag(4)
            return this
        }

        public fun res(@DrawableRes res: Int): Builder {
            // The resource id is written as its decimal string in the path, and bit 16 is ORed in.
            uri(Uri.Builder().scheme("res").path(res.toString()).build())
                    .applyUriFlag(16)
            return this
        }

        public fun asGif(): Builder {
            // Adds only the GIF bit and keeps the source bits, so file(f).asGif() gives 1|2|64 =
            // 67.
            applyUriFlag(64)
            return this
        }

        public fun aspectRatio(aspectRatio: Float): Builder {
            this.aspectRatio = aspectRatio
            return this
        }

        public fun priority(priority: Priority): Builder {
            this.priority = priority
            return this
        }

        public fun resize(width: Int, height: Int): Builder {
            this.width = width
            this.height = height
            return this
        }

        public fun fade(fade: Int): Builder {
            this.fadeDuration = fade
            return this
        }

        public fun placeHolder(@DrawableRes placeHolder: Int): Builder {
            this.placeHolderRes = placeHolder
            return this
        }

        public fun error(@DrawableRes error: Int): Builder {
            this.errorRes = error
            return this
        }

        public fun circle(): Builder {
            this.shapeFlag = this.shapeFlag or 1
            return this
        }

        public fun cornersRadius(roundRadius: Float): Builder {
            // Both cornersRadius() and cornersRadii() set bit 2, and each keeps its own field, so
            // both values can reach the options together.
            this.shapeFlag = this.shapeFlag or 2
            this.cornersRadius = roundRadius
            return this
        }

        public fun cornersRadii(cornersRadii: FloatArray): Builder {
            this.shapeFlag = this.shapeFlag or 2
            this.cornersRadii = cornersRadii
            return this
        }

        public fun cornersBorderColor(borderColor: Int): Builder {
            this.cornerBorderColor = borderColor
            return this
        }

        public fun cornersBorderWidth(borderWidth: Int): Builder {
            this.cornerBorderWidth = borderWidth
            return this
        }

        public fun scaleType(scaleType: ImageView.ScaleType): Builder {
            this.scaleType = scaleType
            return this
        }

        public fun transformation(transformation: BitmapTransformation?): Builder {
            // Passing null resets shapeFlag to 0 and clears the circle and corner bits as well.
            // circle().transformation(null) ends at 0, while transformation(null).circle() ends at
            // 1.
            if (transformation == null) {
                shapeFlag = 0
            } else {
                shapeFlag = shapeFlag or 4
            }
            this.transformation = transformation
            return this
        }

        public fun callback(listener: OnImageLoadListener): Builder {
            this.onImageLoadListener = listener
            return this
        }

        public fun progress(progressDrawable: ImageProgressDrawable): Builder {
            this.progressDrawable = progressDrawable
            return this
        }

        public fun ringProgress(): Builder {
            // Uses the builder's own context, so this throws on an EMPTY builder; the overload
            // below takes an explicit context instead.
            context ?: throw NullPointerException("Context is null! Before you load a bitmap,you should call ImageLoader.with(context)!")
            this.progressDrawable = RingImageProgressDrawable(context)
            return this
        }

        public fun ringProgress(context: Context): Builder {
            this.progressDrawable = RingImageProgressDrawable(context)
            return this
        }

        public fun loadFailed(callback: (Uri, Throwable?) -> Unit): Builder {
            this.onLoadExceptionListener = OnLoadExceptionListener { uri, throwable -> callback(uri, throwable) }
            return this
        }

        public fun loadFailed(listener: OnLoadExceptionListener): Builder {
            this.onLoadExceptionListener = listener
            return this
        }

        /**
         * Does not check context, so this is the only load that works on an EMPTY builder. It
         * returns Unit, which ends the chain.
         */
        public fun target(target: WrapperImageView) {
            val options = build()
            loader.load(target, options.uri, options)
        }

        public fun load(listener: OnLoadBitmapListener) {
            // The check runs before build(), so a null context fails without building options.
            context ?: throw NullPointerException("Context is null! Before you load a bitmap,you should call ImageLoader.with(context)!")
            val options = build()
            loader.loadBitmap(context, options.uri, options, listener, options.onLoadExceptionListener)
        }

        /**
         * The callback may receive null, because the loader's listener result is passed on
         * unfiltered.
         */
        public fun load(callback: (Bitmap?) -> Unit) {
            context ?: throw NullPointerException("Context is null! Before you load a bitmap,you should call ImageLoader.with(context)!")
            val options = build()
            loader.loadBitmap(context, options.uri, options,
                    OnLoadBitmapListener { resource -> callback(resource) }, options.onLoadExceptionListener)
        }

        public fun loadBitmap(callback: (Bitmap) -> Unit) {
            context ?: throw NullPointerException("Context is null! Before you load a bitmap,you should call ImageLoader.with(context)!")
            val options = build()
            loader.loadBitmap(context, options.uri, options,
                    OnLoadBitmapListener { resource ->
                        if (null != resource) {
                            callback(resource)
                        }
                    }, options.onLoadExceptionListener)
        }

        private fun applyUriFlag(flag: Int): Builder {
            // Only ORs, never clears, so source bits gathered from earlier calls stay set.
            this.uriFlag = uriFlag or flag
            return this
        }

        /**
         * Every terminal method calls this and then reads uri and onLoadExceptionListener from the
         * returned options, not from the builder fields.
         */
        public fun build(): ImageLoaderOptions {
            return ImageLoaderOptions(this)
        }
    }


}
