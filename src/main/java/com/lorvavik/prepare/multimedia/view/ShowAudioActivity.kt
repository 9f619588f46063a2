/*
 * Plays an audio resource opened through OpenFileRouterActivity and switches a FrameWrapper
 * between frames as the resource request succeeds or fails. onCreate builds the wrapper on
 * fvl_audio and binds the player and title views in initViewState, so the lateinit fields can only
 * be used after that call. The inherited presenter's result arrives in ongetResourceSuccess or
 * ongetResourceFail, which pick the frame and toggle the error layout. The error view's retry
 * repeats the request with the stored resId and resType, and the player is stopped in onDestroy.
 */
package com.lorvavik.prepare.multimedia.view

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.lorvavik.phone.commons.resource.ResourceUtil
import com.lorvavik.phone.commons.umeng.UMengEvent
import com.lorvavik.phone.commons.views.OkAudioPlayerView
import com.lorvavik.phone.commons.views.OkErrorView
import com.lorvavik.phone.commons.widgets.frame.FrameWrapper
import com.lorvavik.prepare.R
import com.lorvavik.prepare.multimedia.beans.SourceBean
import com.lorvavik.teacher.phone.widgets.library.frame.FrameViewLayout

class ShowAudioActivity : OpenFileRouterActivity() {
    var content: String? = null
    var url: String? = null
    lateinit var okAudioPlayerView: OkAudioPlayerView
    lateinit var tvTitle: TextView
    var uMengEvent: UMengEvent? = null

    /**
     * url is stored even when it is empty. A non-empty resUrl starts playback first, and the title
     * is shown only if the name is non-empty, so an empty name leaves rl_audio's visibility
     * unchanged. An empty or null resUrl moves to frame 2 with the error layout hidden, and no
     * play event is sent.
     */
    override fun ongetResourceSuccess(source: SourceBean) {
        url = source.resUrl
        if (!source.resUrl.isNullOrEmpty()) {
            okAudioPlayerView.setUrl(url)
            okAudioPlayerView.play()
            source.name?.takeIf { it.isNotEmpty() }?.let {
                // fromType 2 puts the name in the navigation bar and hides rl_audio; 1 and any
                // other value render the title span in tvTitle and show rl_audio.
                when (fromType) {
                    1 -> {
                        tvTitle.generateSpan(source)
                        findViewById<RelativeLayout>(R.id.rl_audio).visibility = View.VISIBLE
                    }
                    2 -> {
                        detailStyle?.setNavigationTitle(source.name)
                        findViewById<RelativeLayout>(R.id.rl_audio).visibility = View.GONE
                    }
                    else -> {
                        tvTitle.generateSpan(source)
                        findViewById<RelativeLayout>(R.id.rl_audio).visibility = View.VISIBLE
                    }
                }
            }
            frameWrapper?.setFrame(0)
            showErrorLayout(false)
            uMengEvent?.audioPlay(this)
        } else {
            frameWrapper?.setFrame(2)
            showErrorLayout(false)
        }
    }

    override fun ongetResourceFail(msg: String) {
        frameWrapper?.setFrame(R.id.errorLayout)
        showErrorLayout(true)
    }

    override fun setMyContentView() {
        setContentView(R.layout.activity_show_aduio)
    }

    override fun getContentView(): ViewGroup {
        return findViewById<FrameViewLayout>(R.id.fvl_audio)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViewState()
        uMengEvent = UMengEvent()
        val intent = intent
        ResourceUtil.addTouPingIfNeeded(this, intent)
    }

    fun initViewState() {
        frameWrapper = FrameWrapper(findViewById<FrameViewLayout>(R.id.fvl_audio), R.style.HomeFrameStyle)
        frameWrapper?.setContentDisplay(false)
        frameWrapper?.setFrame(1)
        okAudioPlayerView = findViewById(R.id.audio_view)
        tvTitle = findViewById(R.id.tv_title)
        // Retry runs only when both resId and resType are set; it re-requests through the
        // presenter and returns the wrapper to frame 1, the same frame set at start-up.
        findViewById<OkErrorView>(R.id.errorLayout).addRetryClickListener {
            resId?.let {
                resType?.let {
                    openFilePresenter.getResource(resId!!, resType!!)
                    frameWrapper?.setFrame(1)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // okAudioPlayerView is lateinit, so this depends on initViewState having run in onCreate.
        okAudioPlayerView.stop()
    }


    var frameWrapper: FrameWrapper? = null

    private fun showErrorLayout(isShow: Boolean) {
        findViewById<View>(R.id.errorLayout).visibility = if (isShow) View.VISIBLE else View.GONE
    }
}
