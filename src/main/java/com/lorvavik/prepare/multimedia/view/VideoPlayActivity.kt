/*
 * Plays one video described by intent extras in an embedded MediaPlayer view. onCreate reads the
 * url, name, description and size, then places an inflated header at the top of the player,
 * screen-wide and 60dp tall. It also wires audio-focus handling and the close button, then builds
 * an option whose single-item MediaInfo list autoplays without looping, gestures or full screen.
 * Player state is saved in onPause, restored in onResume, and playback stops in onDestroy.
 */
package com.lorvavik.prepare.multimedia.view

import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.lorvavik.mediaplayersdk.player.MediaInfo
import com.lorvavik.mediaplayersdk.player.MediaPlayer
import com.lorvavik.mediaplayersdk.player.MediaPlayerOption
import com.lorvavik.phone.commons.umeng.UMengEvent
import com.lorvavik.prepare.R
import pulltorefresh.DensityUtil

import java.util.ArrayList

/**
 * 视频播放
 */
class VideoPlayActivity : AppCompatActivity() {
    var mediaPlayer: MediaPlayer? = null
    var uMengEvent: UMengEvent? = null

    /**
     * Extra keys that callers such as ShowVideoActivity use when putting the values read in
     * onCreate.
     */
    companion object {
        var RES_URL: String = "resUrl"
        var RES_NAME: String = "resName"
        var RES_SIZE: String = "resSize"
        var RES_DESC: String = "resDesc"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_play)
        uMengEvent = UMengEvent()
        uMengEvent?.videoPlay(this)
        val view = LayoutInflater.from(this).inflate(R.layout.video_header_layout, null)
        val resUrl = intent.getStringExtra(RES_URL)
        val resName = intent.getStringExtra(RES_NAME)
        val resDesc = intent.getStringExtra(RES_DESC)
        // Read with getStringExtra, so a size put under this key as a non-String value comes back
        // null.
        val resSize = intent.getStringExtra(RES_SIZE)
        val params = ViewGroup.LayoutParams(DensityUtil.getScreenWidth(this), DensityUtil.dip2px(this, 60f))
        view.layoutParams = params
        mediaPlayer = findViewById(R.id.media_player)
        // Throws if the layout has no media_player view, since the non-null assertion runs before
        // any safe call.
        mediaPlayer!!.addTopView(view)
        // Permanent focus loss stops playback and transient loss pauses it; any other change,
        // including regaining focus, is ignored, so playback does not resume by itself.
        mediaPlayer?.setAudioFocusChangeListener { focusChange ->
            when (focusChange) {
                AudioManager.AUDIOFOCUS_LOSS -> {
                    mediaPlayer?.stop()
                }
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                    mediaPlayer?.pause(-1)
                }
            }
        }
        val tvName = findViewById<TextView>(R.id.tv_title_video)
        tvName.text = resName
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            finish()
        }
        // 设置沉浸式状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Makes the status bar translucent so content can draw behind it; the flag exists from
            // API 19.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        val videos = ArrayList<MediaInfo>()
        // The list holds exactly one entry, built from the extras, any of which may be null.
        videos.add(getMediaInfo(resUrl, resDesc, resSize))
        val mediaPlayerOption = MediaPlayerOption.Builder().setMediaInfoList(videos)
                .setIsLooping(false).setOrientationEnable(true).setAutoPlay(true)
                .setGestureEnable(false).setFullScreenEnable(false)
                .build()
        mediaPlayer?.setOption(mediaPlayerOption)
    }

    private fun getMediaInfo(url: String?, des: String?, size: String?): MediaInfo {
        val mediaInfo = MediaInfo()
        mediaInfo.url = url
        mediaInfo.des = des
        mediaInfo.fileSizeText = size
        return mediaInfo
    }

    override fun onPause() {
        super.onPause()
        // Paired with restoreState in onResume so playback state survives the activity leaving the
        // foreground.
        mediaPlayer?.saveState()
    }

    override fun onResume() {
        super.onResume()
        mediaPlayer?.restoreState()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops playback when the activity is destroyed, whether through the close button or
        // otherwise.
        mediaPlayer?.stop()
    }

}
