/*
 * Shows a video resource's title and a clickable preview, and opens the player screen for it. The
 * inherited presenter loads the resource; the success callback validates the bean with
 * checkSource, then either renders the title span or sets the navigation title, depending on the
 * from-type. It then stores the bean and switches the frame wrapper to frame 0, while invalid data
 * switches to frame 2. Taps on the preview read the stored bean, so they do nothing until a valid
 * load has finished. Retry repeats the request with the same id and type and puts the frame back
 * to 1.
 */
package com.lorvavik.prepare.multimedia.view

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.lorvavik.phone.commons.resource.ResourceUtil
import com.lorvavik.phone.commons.widgets.frame.FrameWrapper
import com.lorvavik.prepare.R
import com.lorvavik.prepare.multimedia.beans.SourceBean
import kotlinx.android.synthetic.main.activity_show_video.*

/**
 * 视频资源展示页
 */
class ShowVideoActivity : OpenFileRouterActivity() {
    // Wraps fvl_video; frame 1 is set whenever a request is pending, 0 after a valid load, 2 when
    // the loaded data fails validation.
    var frameWrapper: FrameWrapper? = null
    // Assigned only after checkSource passes, so the click handler can rely on a first quality
    // option with a non-empty url and name.
    var sourceBean: SourceBean? = null
    lateinit var ivVideo: ImageView
    lateinit var tvTitle: TextView

    override fun setMyContentView() {
        setContentView(R.layout.activity_show_video)
    }

    /**
     * 用来填充内容UI的ViewGroup
     */

    override fun getContentView(): ViewGroup? {
        return fvl_video
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViewState()
        //按需添加投屏界面
        ResourceUtil.addTouPingIfNeeded(this, intent)
    }

    /**
     * 初始化播放器容器
     */
    fun initViewState() {
        frameWrapper = FrameWrapper(fvl_video, R.style.HomeFrameStyle)
        frameWrapper?.setContentDisplay(false)
        frameWrapper?.setFrame(1)
        ivVideo = findViewById(R.id.iv_video)
        tvTitle = findViewById(R.id.tv_title)
        /**
         * 点击播放视频
         */
        ivVideo.setOnClickListener {
            // Before a valid load finishes, sourceBean is null and the tap is ignored.
            if (sourceBean == null) {
                return@setOnClickListener
            }
            val intent = Intent(this, VideoPlayActivity::class.java)
            // Any exception while building or starting the intent is swallowed, leaving this
            // screen as it was.
            try {
                // Only the first quality option reaches the player; any further options are never
                // used.
                intent.putExtra(VideoPlayActivity.RES_URL, sourceBean?.qualityOptions?.first()?.url)
                intent.putExtra(
                    VideoPlayActivity.RES_DESC,
                    sourceBean?.qualityOptions?.first()?.name
                )
                intent.putExtra(VideoPlayActivity.RES_NAME, sourceBean?.name)
                intent.putExtra(VideoPlayActivity.RES_SIZE, sourceBean?.fileSize)
                intent.putExtra("activity.task", "detail")
                startActivity(intent)
            } catch (e: Exception) {
            }

        }
        errorLayout.addRetryClickListener {
            // Retries only when both id and type are available; otherwise the tap does nothing.
            val id = getResId()
            val type = getResType()
            if (id != null && type != null) {
                openFilePresenter.getResource(id, type)
                frameWrapper?.setFrame(1)
            }
        }
    }

    override fun ongetResourceSuccess(source: SourceBean) {
        if (checkSource(source)) {
            val fromType = getFromType()
            // From-type 2 puts the name in the navigation title and hides rl_video; 1 and every
            // other value render the title span and show rl_video.
            when (fromType) {
                1 -> {
                    generateSpan(tvTitle, source)
                    rl_video.visibility = View.VISIBLE
                }
                2 -> {
                    this.detailStyle?.setNavigationTitle(source.name)
                    rl_video.visibility = View.GONE
                }
                else -> {
                    generateSpan(tvTitle, source)
                    rl_video.visibility = View.VISIBLE
                }
            }
            this.sourceBean = source
            frameWrapper?.setFrame(0)
            showErrorLayout(false)
        } else {
            // Invalid data shows frame 2 and keeps the error layout hidden, unlike a request
            // failure, which shows it with its retry action.
            frameWrapper?.setFrame(2)
            showErrorLayout(false)
        }
    }

    private fun showErrorLayout(isShow: Boolean) {
        val errorLayout = this.findViewById<View>(R.id.errorLayout)
        errorLayout.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    //检查源文件
    private fun checkSource(data: SourceBean?): Boolean {
        // 数据异常
        if (data == null) {
            return false
        }
        // 名称异常
        if (data.name.isNullOrEmpty()) {
            return false
        }
        // 源文件异常
        val qualityOptions = data.qualityOptions
        // Example: a bean named "A" with an empty option list fails here; with a first option
        // whose name is set but whose url is empty, it fails at the url check below.
        if (qualityOptions == null || qualityOptions.isEmpty()) {
            return false
        }
        // 源文件样式异常
        val style = qualityOptions.run { first().name }
        if (style.isNullOrEmpty()) {
            return false
        }
        // 链接地址异常
        val url = qualityOptions.run { first().url }
        if (url.isNullOrEmpty()) {
            return false
        }
        return true
    }

    override fun ongetResourceFail(msg: String) {
        // A request failure shows the error layout, whose retry listener reissues the request.
        frameWrapper?.setFrame(R.id.errorLayout)
        showErrorLayout(true)
    }

}
