/*
 * Shows an image resource opened through OpenFileRouterActivity, loading it with Glide into a
 * PickerPhotoView once the inherited presenter returns a SourceBean. onCreate calls initViewState,
 * which wraps fvl_pic in a FrameWrapper starting at frame 1 and binds the lateinit photo and title
 * views. ongetResourceSuccess and ongetResourceFail choose the wrapper frame and toggle the error
 * layout. The error view's retry listener repeats the request with the stored resId and resType.
 */
package com.lorvavik.prepare.multimedia.view

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lorvavik.phone.commons.resource.ResourceUtil
import com.lorvavik.phone.commons.views.OkErrorView
import com.lorvavik.phone.commons.widgets.frame.FrameWrapper
import com.lorvavik.phone.commons.widgets.photoview.PickerPhotoView
import com.lorvavik.prepare.R
import com.lorvavik.prepare.multimedia.beans.SourceBean
import com.lorvavik.teacher.phone.widgets.library.frame.FrameViewLayout

class ShowPicActivity : OpenFileRouterActivity() {
    lateinit var photoView: PickerPhotoView
    lateinit var tvTitle: TextView

    /**
     * Both name and resUrl must be non-empty for the picture to show; if either is null or empty,
     * the matching run block moves to frame 2 with the error layout hidden. Unlike the audio
     * screen, a missing name alone is enough to skip loading the image.
     */
    override fun ongetResourceSuccess(source: SourceBean) {
        source.name?.takeIf { it.isNotEmpty() }?.let {
            source.resUrl?.takeIf { it.isNotEmpty() }?.let {
                frameWrapper?.setFrame(0)
                showErrorLayout(false)
                // fromType 2 sets the navigation title and hides rl_pic; 1 and every other value
                // draw the title span in tvTitle and show rl_pic.
                when (fromType) {
                    1 -> {
                        tvTitle.generateSpan(source)
                        findViewById<RelativeLayout>(R.id.rl_pic).visibility = View.VISIBLE
                    }
                    2 -> {
                        detailStyle?.setNavigationTitle(source.name)
                        findViewById<RelativeLayout>(R.id.rl_pic).visibility = View.GONE
                    }
                    else -> {
                        tvTitle.generateSpan(source)
                        findViewById<RelativeLayout>(R.id.rl_pic).visibility = View.VISIBLE
                    }
                }
                // The same drawable serves as the placeholder while loading and as the error image
                // if loading fails; centerCrop fills the view and trims any overflow.
                var options =
                    RequestOptions().placeholder(R.drawable.frame_empty_image).error(R.drawable.frame_empty_image)
                        .centerCrop()
                Glide.with(this).load(source.resUrl).apply(options).into(photoView)
            } ?: run {
                frameWrapper?.setFrame(2)
                showErrorLayout(false)
            }
        } ?: run {
            frameWrapper?.setFrame(2)
            showErrorLayout(false)
        }
    }

    /**
     * Shows the error layout, whose retry listener set in initViewState is the only path here to a
     * new request.
     */
    override fun ongetResourceFail(msg: String) {
        frameWrapper?.setFrame(R.id.errorLayout)
        showErrorLayout(true)
    }

    private fun showErrorLayout(isShow: Boolean) {
        findViewById<View>(R.id.errorLayout).visibility = if (isShow) View.VISIBLE else View.GONE
    }

    override fun setMyContentView() {
        setContentView(R.layout.activity_show_pic)
    }

    override fun getContentView(): ViewGroup {
        return findViewById<FrameViewLayout>(R.id.fvl_pic)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViewState()
        val intent = intent
        ResourceUtil.addTouPingIfNeeded(this, intent)
    }

    fun initViewState() {
        frameWrapper = FrameWrapper(findViewById<FrameViewLayout>(R.id.fvl_pic), R.style.HomeFrameStyle)
        frameWrapper?.setContentDisplay(false)
        frameWrapper?.setFrame(1)
        photoView = findViewById(R.id.photo_view)
        tvTitle = findViewById(R.id.tv_title)
        // The listener does nothing unless both resId and resType are non-null, and it resets to
        // frame 1 only when it actually re-requests.
        findViewById<OkErrorView>(R.id.errorLayout).addRetryClickListener {
            resId?.let {
                resType?.let {
                    openFilePresenter.getResource(resId!!, resType!!)
                    frameWrapper?.setFrame(1)
                }
            }
        }
    }

    var frameWrapper: FrameWrapper? = null
}
