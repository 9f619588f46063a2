/*
 * Wraps a SimpleAudioPlayer in a play/pause button, a seek bar and two mm:ss labels for elapsed
 * and total time. The constructors build the views first and then the player, whose state,
 * progress and audio-focus callbacks drive the views. onPrepared enables seeking and sets the
 * length, progress ticks move the seek bar, and completion, stop or error reset it. Callers set
 * url before tapping play, and may call stop to end playback.
 */
package com.lorvavik.phone.commons.views

import android.content.Context
import android.media.AudioManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import com.lorvavik.mediaplayersdk.media.IPlayerProgressListener
import com.lorvavik.mediaplayersdk.player.IPlayerStateListener
import com.lorvavik.mediaplayersdk.player.SimpleAudioPlayer
import com.lorvavik.phone.commons.R
import com.lorvavik.teacher.phone.widgets.library.toast.ToastCompat
import java.text.SimpleDateFormat
import java.util.TimeZone

class OkAudioPlayerView : RelativeLayout {

    lateinit var player: SimpleAudioPlayer
    lateinit var seekBar: SeekBar
    lateinit var ivPlay: ImageView
    lateinit var tvCurrentDur: TextView
    lateinit var tvTotalDur: TextView

    /**
     * Read by play on each tap. When it is null or empty, a tap can only pause.
     */
    var url: String? = null
    @JvmName("urlOf") fun setUrl(url: String?) { this.url = url }

    /**
     * Each constructor calls initView before initPlayer because initPlayer attaches a listener to
     * seekBar, which initView assigns. The reverse order would throw on the uninitialized
     * lateinit.
     */
    constructor(context: Context) : super(context) {
        initView()
        initPlayer()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
        initPlayer()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView()
        initPlayer()
    }

    private fun initView() {

        LayoutInflater.from(context).inflate(R.layout.ok_audio_player_view, this, true)

        ivPlay = findViewById(R.id.iv_play_audio)
        seekBar = findViewById(R.id.seek_bar)
        tvCurrentDur = findViewById(R.id.tv_current_duration)
        tvTotalDur = findViewById(R.id.tv_total_duration)

        ivPlay.setOnClickListener {
            play()
        }

        initViewState()
    }

    fun initViewState() {
        ivPlay.setImageResource(R.mipmap.icon_audio_play)
        setSeekBarClickable(seekBar, false)
        seekBar.progress = 0
        tvCurrentDur.text = "00:00"
        tvTotalDur.text = "00:00"
    }

    /**
     * Unlike initViewState, this keeps the total duration label, so the length stays shown after
     * completion or stop.
     */
    fun initViewStopState() {
        ivPlay.setImageResource(R.mipmap.icon_audio_play)
        setSeekBarClickable(seekBar, false)
        seekBar.progress = 0
        tvCurrentDur.text = "00:00"
    }

    /**
     * Runs from onPrepared. The seek bar max equals player.duration, so progress values, getTime
     * and seekTo all use that same unit.
     */
    fun initPrepareViewState() {
        setSeekBarClickable(seekBar, true)
        seekBar.max = player.duration
        seekBar.progress = 0
        tvTotalDur.text = getTime(player.duration)
    }

    /**
     * With a url and a state other than 3, this starts that url and shows the pause icon. In state
     * 3 it pauses. With no url and not playing, a tap does nothing.
     */
    fun play() {
        // state 3: currently playing
        if (!url.isNullOrEmpty() && player.state != 3) {
            player.play(this.url)
            ivPlay.setImageResource(R.mipmap.icon_audio_pause)
        } else {
            if (player.state == 3) {
                player.pause()
                ivPlay.setImageResource(R.mipmap.icon_audio_play)
            }
        }
    }

    private fun initPlayer() {
        player = SimpleAudioPlayer(context)
        player.setPlayStatelistener(object : IPlayerStateListener {
            override fun onStart(p0: String?) {

            }

            override fun onCompletion(p0: String?) {
                initViewStopState()
            }

            override fun onError(p0: String?, p1: String?, p2: Int) {
                initViewState()
                ToastCompat.toast(context, context.getString(R.string.play_no_net_error))
            }

            override fun onPrepared(p0: String?) {
                initPrepareViewState()
            }

            override fun onStop(p0: String?) {
                initViewStopState()
            }

            override fun onPause(p0: String?) {
                ivPlay.setImageResource(R.mipmap.icon_audio_play)
            }

            override fun onBufferStart(p0: String?) {

            }

            override fun onBufferPercentage(p0: String?, p1: Int) {
            }

            override fun onBufferEnd(p0: String?) {

            }
        })

        // Shared by the seek bar and progress listeners. While the user drags, player ticks are
        // ignored so the thumb stays under the finger, and the chosen position goes to seekTo only
        // on release.
        var isTracking = false
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Fires for both user drags and player ticks, so the elapsed label follows the thumb
            // while dragging.
            override fun onProgressChanged(p0: SeekBar?, progress: Int, touched: Boolean) {
                tvCurrentDur.text = getTime(progress)
            }

            override fun onStartTrackingTouch(p0: SeekBar?) {
                isTracking = true
            }

            override fun onStopTrackingTouch(seekbar: SeekBar?) {
                seekbar!!.let { bar ->
                    val pos = bar.progress
                    player.seekTo(pos)
                }
                isTracking = false
            }
        })

        player.setProgressListener(object : IPlayerProgressListener {
            override fun onProgress(pos: Int) {
                if (!isTracking) {
                    seekBar.progress = pos
                }
            }
        })

        // Permanent focus loss stops playback and transient loss pauses it. Any other focus
        // change, including regaining focus, is ignored.
        player.setAudioFocusChangeListener(object : AudioManager.OnAudioFocusChangeListener {
            override fun onAudioFocusChange(p0: Int) {
                if (p0 == AudioManager.AUDIOFOCUS_LOSS) {
                    player.stop()
                } else if (p0 == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                    player.pause()
                }
            }
        })
    }

    fun stop() {
        player.stop()
    }

    /**
     * The int is formatted as milliseconds in UTC; for example, 75000 becomes 01:15.
     */
    fun getTime(time: Int): String {
        val format = SimpleDateFormat("mm:ss")
        // the value is a duration, not a wall-clock time
        format.timeZone = TimeZone.getTimeZone("UTC")
        return format.format(time)
    }

    /**
     * Clickable, enabled and focusable change together, so the bar ignores touches until a track
     * is prepared.
     */
    fun setSeekBarClickable(mSeekBar: SeekBar, clickable: Boolean) {
        if (clickable) {
            mSeekBar.isClickable = true
            mSeekBar.isEnabled = true
            mSeekBar.isFocusable = true
        } else {
            mSeekBar.isClickable = false
            mSeekBar.isEnabled = false
            mSeekBar.isFocusable = false
        }
    }
}
