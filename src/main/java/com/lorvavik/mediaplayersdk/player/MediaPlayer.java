/*
 * Wraps the core playback view in a RelativeLayout and adds a controller, a state overlay, an
 * audio view, a thumbnail image and a cover image, then forwards the public player interface to
 * the core view. A caller first passes options to setOption. That call stops any earlier playback,
 * picks the stream URL, sets up the controller and, when allowed, starts playing. After that,
 * play, pause, seek, stream switching and full-screen moves act on the core view and the overlays.
 * Callbacks from the core view (progress, buffering, rendering start, completion, error, mobile
 * network, reconnect) update the overlays and are passed on to caller listeners held in maps keyed
 * by hashCode. A fixed-rate task on one background thread watches the playback position and sends
 * start and stop reports with the time watched.
 */
package com.lorvavik.mediaplayersdk.player;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.lorvavik.mediaplayersdk.R;
import com.lorvavik.mediaplayersdk.logreport.IPlayerLogReport;
import com.lorvavik.mediaplayersdk.logreport.PlayerLogReportManager;
import com.lorvavik.mediaplayersdk.logreport.PlayerLogReportUtil;
import com.lorvavik.mediaplayersdk.media.CoreMediaPlayer;
import com.lorvavik.mediaplayersdk.media.IPlayerEndListener;
import com.lorvavik.mediaplayersdk.media.IPlayerErrorListener;
import com.lorvavik.mediaplayersdk.media.IPlayerFullScreenChangeListener;
import com.lorvavik.mediaplayersdk.media.IPlayerListener;
import com.lorvavik.mediaplayersdk.media.IPlayerProgressListener;
import com.lorvavik.mediaplayersdk.media.IPlayerSpeedListener;
import com.lorvavik.mediaplayersdk.media.IVisibleChangeListener;
import com.lorvavik.mediaplayersdk.render.IMediaSurfaceUpdateListener;
import com.lorvavik.mediaplayersdk.util.LogUtil;
import com.lorvavik.mediaplayersdk.util.MediaUtil;
import com.lorvavik.mediaplayersdk.widget.OkAudioView;
import com.lorvavik.mediaplayersdk.widget.OkControllerView;
import com.lorvavik.mediaplayersdk.widget.OkPlayerStateView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Function 多媒体播放器
 */
public class MediaPlayer extends RelativeLayout implements IMediaPlayer, IPlayerProgressListener, IMediaSurfaceUpdateListener,
        tv.danmaku.ijk.media.player.IMediaPlayer.OnCompletionListener, IPlayerListener,
        tv.danmaku.ijk.media.player.IMediaPlayer.OnErrorListener,
        tv.danmaku.ijk.media.player.IMediaPlayer.OnPreparedListener {

    private static final long LOG_REPORT_PERIOD = 500; //日志上报间隔

    /**
     * Looked up from the inflated layout in init and not reassigned anywhere in this class, so
     * most methods use it without a null check.
     */
    private CoreMediaPlayer mCoreMediaPlayer;
    private OkControllerView mOkControllerView;
    private OkAudioView mAudioView;
    private ViewGroup mTopLayout;
    private OkPlayerStateView mPlayerStateView;
    private String mCurrentUrl;
    /**
     * Last known playback position. It is -1 at first and again after completion. The refresh,
     * mobile-network, switch and reconnect paths seek back to it only when it is above 0.
     */
    private int mCurrentPosition = -1;
    /**
     * Cached frame used as a placeholder while a stream loads. It is recycled and set to null in
     * release, onSurfaceUpdate and onVideoRenderingStart.
     */
    private Bitmap thumbnailBitmap;
    /**
     * Listener maps are keyed by the listener's hashCode, so adding the same listener twice keeps
     * one entry. Two listeners with equal hashCode share a slot, and the later one replaces the
     * earlier. No method in this class removes entries.
     */
    private Map<Integer, IPlayerProgressListener> mIPlayerProgressListeners;
    private Map<Integer, IPlayerEndListener> mIPlayerEndlisteners;
    private Map<Integer, IPlayerErrorListener> mIPlayerErrorListeners;
    private Map<Integer, IPlayerFullScreenChangeListener> mIPlayerFullScreenChangeListeners;
    private Map<Integer, IVisibleChangeListener> mIPlayerControllerVisibleChangeListeners;
    /**
     * True between request2FullScreen and quit2FullScreen. It is passed to every full-screen
     * listener.
     */
    private boolean mCurrentFullScreenMode = false;
    /**
     * mHeight, mWidth, layoutParams and mViewGroup are captured on entering full screen so
     * quit2FullScreen can put the view back where it was.
     */
    private int mHeight = -1;
    private int mWidth = -1;
    private ViewGroup.LayoutParams layoutParams;
    private ViewGroup mViewGroup;
    private MediaPlayerOption mOption;
    /**
     * Set by saveState when the core state was 1, 2 or 3. restoreState reads it to decide whether
     * to resume.
     */
    private boolean mAudoPlay = false;
    /**
     * -1 means no full-screen change has happened yet, so restoreState leaves the system UI flags
     * alone.
     */
    private int mSystemUi = -1;
    /**
     * False between saveState and restoreState. setOption auto-plays only while it is true.
     */
    private boolean mVisible = true;
    /**
     * True while a stream switch is showing the thumbnail. It stops onSurfaceUpdate from hiding
     * the thumbnail until onVideoRenderingStart clears the flag.
     */
    private boolean mSwitchStream = false;
    private ImageView mThubmnailImage;
    private ImageView mCoverImage;

    /**
     * Duration taken in onPrepared and reset to 0 whenever play sets a new path. getPastPosition
     * returns it instead of the position when the target state is 5.
     */
    long pastDuration = 0;
    /**
     * Holds the registered report's hashCode. It stays 0 until registerLogReport runs, and every
     * report call passes it.
     */
    private int mLogReportToken; //日志上报inttoken
    private long mWatched = 0; //已观看的播放时长
    private long mLastPosition = 0;  //上一个当前播放位置
    private int mStopReason = 1; //暂停的原因：1，加载中 2，暂停 3，播放结束 4 播放错误

    /**
     * Created lazily by startLogReportHandler and set back to null after shutdown, so each
     * registration after a release builds a fresh single-thread pool.
     */
    private ScheduledThreadPoolExecutor mThreadPool; //定点任务
    private Runnable mLogReportRunnable;
    private ScheduledFuture mLogReportFeature; //日志上报任务


    public MediaPlayer(Context context) {
        super(context);
        // Code-created players always get the black background, because there is no attribute set
        // to read.
        setBackgroundColor(getResources().getColor(R.color.ok_player_black));
        init(context);
    }

    public MediaPlayer(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        int bgColor = getResources().getColor(R.color.ok_player_black);

        // Walks only the attributes actually present. If player_background_color is absent, the
        // black default from above is kept.
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.MediaPlayer);
        for (int i = 0; i < typedArray.getIndexCount(); i++) {
            int attrIndex = typedArray.getIndex(i);
            if (R.styleable.MediaPlayer_player_background_color == attrIndex) {
                bgColor = typedArray.getColor(attrIndex, getResources().getColor(R.color.ok_player_black));
            }
        }
        setBackgroundColor(bgColor);
        init(context);
    }

    /**
     * Inflates the layout into this view itself and caches the children. It then registers this
     * object for every core-view callback and keeps the screen on while the view is attached.
     */
    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.v_ok_player, this);
        mCoreMediaPlayer = findViewById(R.id.video_view);
        mThubmnailImage = findViewById(R.id.thubmnail_image);
        mCoverImage = findViewById(R.id.cover_image);
        mOkControllerView = findViewById(R.id.controller);
        mAudioView = findViewById(R.id.audio_view);
        mTopLayout = findViewById(R.id.layout_top);
        initStateView();
        initVideoView(mCoreMediaPlayer);
        setKeepScreenOn(true);
    }

    /**
     * Runs on each setOption, since the controller type (audio or video), the quality list and the
     * enable flags all depend on the new options. mOption must already be set.
     */
    private void initController(boolean isAudio) {
        OkControllerView.OkControllType type = isAudio ? OkControllerView.OkControllType.AUDIO : OkControllerView.OkControllType.VIDEO;
        mOkControllerView.init(type);
        mOkControllerView.setPlayer(this);
        mOkControllerView.setStateView(mPlayerStateView);
        mOkControllerView.setOkQualitySelectListener(new OkControllerView.OkQualitySelectListener() {
            @Override
            public void onSelect(MediaInfo info) {
                // Ignores entries with an empty URL and a reselection of the current URL. A report
                // (reason code 7) and a switch happen only for a real change.
                if (info != null && !TextUtils.isEmpty(info.url)) {
                    if (!info.url.equals(mCurrentUrl)) {
                        //手动切换分辨率上报
                        PlayerLogReportUtil.doSelectResolutionReport(getContext(),
                                mLogReportToken,
                                info.url,
                                7);
                        switchStream(info);
                    }
                }
            }
        });
        mOkControllerView.setSpeedListener(new IPlayerSpeedListener() {
            @Override
            public void setSpeed(float speed) {
                // Here only the audio animation rate follows the chosen speed.
                if (mAudioView != null) {
                    mAudioView.setAnimationSpeedRate(speed);
                }
            }
        });
        mOkControllerView.setVisibleChangeListener(new IVisibleChangeListener() {
            @Override
            public void onChange(int visiable) {
                // The top layout follows the controller's visibility except when the core state is
                // -1. Visibility listeners are notified in every case.
                if (mTopLayout != null && -1 != getState()) {
                    mTopLayout.setVisibility(visiable);
                }

                onPlayerControllerVisibleChange(visiable);
            }
        });

        mOkControllerView.setmMediaInfoList(mOption.getMediaInfo());
        mOkControllerView.setSpeedEnable(mOption.getSpeedEnable());
        // Audio uses the same default rule as setOption: the first entry flagged isDefaultSelect,
        // otherwise the first entry.
        if (isAudio && mOption.getMediaInfo() != null && mOption.getMediaInfo().size() > 0) {

            MediaInfo info = mOption.getMediaInfo().get(0);
            for (MediaInfo mediaInfo : mOption.getMediaInfo()) {
                if (mediaInfo != null && mediaInfo.isDefaultSelect) {
                    info = mediaInfo;
                    break;
                }
            }
            mAudioView.setInfo(info);
        }
        mOkControllerView.setFullScreenEnable(mOption.getFullScreenEnable());
        mOkControllerView.setGestureEnable(mOption.getGestureEnable());
    }


    /**
     * Registers this object for completion, error, surface, player, prepared and progress
     * callbacks, so every event reaches the handlers further down.
     */
    private void initVideoView(CoreMediaPlayer playerView) {
        playerView.setOnCompletionListener(this);
        playerView.setOnErrorListener(this);
        playerView.setSurfaceUpdateListener(this);
        playerView.setmIPlayerListener(this);
        playerView.setOnPreparedListener(this);
        playerView.setOnProgressListener(this);
    }


    private void initStateView() {
        mPlayerStateView = findViewById(R.id.state_view);
        // Retry after an error: play with report flag 2, then seek back to the saved position if
        // there is one, and show the controller again.
        mPlayerStateView.setRefreshBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play(2);
                if (mCurrentPosition > 0) {
                    mCoreMediaPlayer.seekTo(mCurrentPosition);
                }
                if (mOkControllerView != null) {
                    mOkControllerView.setVisibility(VISIBLE);
                }
            }
        });
        mPlayerStateView.setMobileNetworkBtnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls setMobileNetworkEnable(false) on the core view before replaying with
                // report flag 3. It then restores the position the same way the refresh button
                // does.
                mCoreMediaPlayer.setMobileNetworkEnable(false);
                play(3);
                if (mCurrentPosition > 0) {
                    mCoreMediaPlayer.seekTo(mCurrentPosition);
                }
                if (mOkControllerView != null) {
                    mOkControllerView.setVisibility(VISIBLE);
                }
            }
        });
    }


    /**
     * Starts the core view and switches the controller to its PAUSE state. For audio URLs it also
     * turns off quality selection.
     */
    private void start( ) {
        mCoreMediaPlayer.start();
        mOkControllerView.changeUi(OkControllerView.OkControllState.PAUSE);
        boolean isAudio = MediaUtil.isAudio(mCurrentUrl);
        if (isAudio) {
            mOkControllerView.setQualityEnable(false);
        }
    }

    /**
     * Records whether the call comes from a stream switch before anything else, because
     * onSurfaceUpdate reads that flag. Audio URLs and a core state of 0 show nothing. A cached
     * bitmap is reused, otherwise a frame is grabbed, and a recycled bitmap is never shown.
     */
    private void showThubmnailImage(boolean isSwitch) {
        mSwitchStream = isSwitch;
        if (!MediaUtil.isAudio(mCurrentUrl)) {
            LogUtil.e("playerdev", "showThubmnailImage");
            if (mCoreMediaPlayer != null && mCoreMediaPlayer.getState() == 0) {
                return;
            }
            if (thumbnailBitmap == null) {
                thumbnailBitmap = getThubmnail();
            }

            if (thumbnailBitmap != null && !thumbnailBitmap.isRecycled()) {
                mThubmnailImage.setImageBitmap(thumbnailBitmap);
                mThubmnailImage.setVisibility(VISIBLE);
            } else {
                LogUtil.e("playerdev", "thumbnailBitmap == null");
            }
        }
    }

    /**
     * Loads the cover through Glide only when the options carry a non-empty cover URL. It is
     * hidden again once the core reaches state 3.
     */
    private void showCoverImage() {
        if (mOption != null && !TextUtils.isEmpty(mOption.getCoverImageUrl()) && mCoverImage != null) {
            mCoverImage.setVisibility(VISIBLE);
            Glide.with(getContext()).load(mOption.getCoverImageUrl()).into(mCoverImage);
        }
    }

    private void hideCoverImage() {
        if (mCoverImage != null) {
            mCoverImage.setVisibility(GONE);
            mCoverImage.setImageDrawable(null);
        }
    }

    private void showAudioView() {
        if (mAudioView != null) {
            mAudioView.setVisibility(MediaUtil.isAudio(mCurrentUrl) ? VISIBLE : GONE);
        }
    }


    /**
     * Clears the thumbnail view before recycling the bitmap, so the view no longer draws a
     * recycled bitmap.
     */
    private void release() {
        if (mOkControllerView != null) {
            mOkControllerView.release();
        }

        if (mCoreMediaPlayer != null) {
            mCoreMediaPlayer.release(true);
        }

        if (thumbnailBitmap != null) {
            if (mThubmnailImage != null) {
                mThubmnailImage.setImageDrawable(null);
            }
            thumbnailBitmap.recycle();
            thumbnailBitmap = null;
        }

        if (mAudioView != null) {
            mAudioView.release();
        }

    }

    /**
     * Starts the animation only for audio URLs, so progress and buffering callbacks can call this
     * for video without effect.
     */
    private void startAudioAnimatioin() {
        if (mAudioView != null && MediaUtil.isAudio(mCurrentUrl)) {
            mAudioView.startRotationAnimation();
        }
    }

    private void pauseAudioAnimation() {
        if (mAudioView != null) {
            mAudioView.pauseRotationAnimation();
        }
    }

    //实现接口方法
    @Override
    public void setOption(MediaPlayerOption option) {
        // Tears down earlier playback, thumbnails and audio view before the new options take
        // effect. option must be non-null, because it is read without a check.
        this.stop();
         mOption = option;
        // Example: for infos [A, B flagged isDefaultSelect, C] the URL becomes B's, and with no
        // flag it is A's. With an empty or null list the URL stays as before and only the
        // controller is shown.
        if (mOption.getMediaInfo() != null && mOption.getMediaInfo().size() > 0) {
            MediaInfo info = mOption.getMediaInfo().get(0);
            mCurrentUrl = info.url;
            for (MediaInfo mediaInfo : mOption.getMediaInfo()) {
                if (mediaInfo != null && mediaInfo.isDefaultSelect) {
                    mCurrentUrl = mediaInfo.url;
                    info = mediaInfo;
                    break;
                }
            }
            mPlayerStateView.setState(0);
            // Prefers the ready-made size text and falls back to formatting the numeric fileSize.
            mPlayerStateView.setMobileNetworkSize(!TextUtils.isEmpty(info.fileSizeText) ? info.fileSizeText : MediaUtil.getFileSize(info.fileSize));
            initController(MediaUtil.isAudio(mCurrentUrl));
            showAudioView();
            // Auto-play waits while the view is hidden by saveState. The cover image is used only
            // for video.
            if (mVisible && mOption.getAutoPlay()) {
                play(0);
            }
            if (!MediaUtil.isAudio(mCurrentUrl)) {
                showCoverImage();
            }
        }

        if (mOkControllerView != null) {
            mOkControllerView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void play(int flag) {
        // A new path is loaded only when the core state is 0 or -1. In other states start simply
        // resumes. start runs even if mOption is null.
        if (mOption != null) {
            if (mCoreMediaPlayer.getState() == 0 || -1 == mCoreMediaPlayer.getState()) {

                mCoreMediaPlayer.setLooping(mOption.getIsLooping());
                mCoreMediaPlayer.setHcodeEnable(mOption.getHcodeEnable());
                mCoreMediaPlayer.setHeadFrom(mOption.getFrom());
                mCoreMediaPlayer.setVideoPath(mCurrentUrl);
                pastDuration = 0;
                if (mPlayerStateView != null) {
                    mPlayerStateView.setState(1);
                }
            }
        }

        start();

        if (mOkControllerView != null) {
            mOkControllerView.setGestureEnable(true);
        }
        PlayerLogReportUtil.doClickPlayReport(getContext(),
                mLogReportToken,
                mCurrentUrl,
                getPastPosition(),
                flag);

        // Sets the stop reason to 2, so if the position later stops advancing with no buffering,
        // completion or error event, the log task reports reason 2.
        mStopReason = 2;
    }

    @Override
    public void pause(int flag) {
         // The stop reason is left unchanged here and keeps the value set by play.
         if  (mCoreMediaPlayer != null) {
             mCoreMediaPlayer.pause();
         }
         pauseAudioAnimation();
         if (mOkControllerView != null) {
             mOkControllerView.changeUi(OkControllerView.OkControllState.PLAY);
         }

         PlayerLogReportUtil.doClickPauseReport(getContext(),
                 mLogReportToken,
                 mCurrentUrl,
                 getPastPosition(),
                 flag);


    }

    @Override
    public void stop() {
         // stopPlayback runs before release. release then frees the controller, the core player,
         // the thumbnail and the audio view, so a later play must load the path again.
         mCoreMediaPlayer.stopPlayback();
         release();
    }

    @Override
    public void seekTo(int position, int flag) {
        // The stored flag is also used by later plain seekTo(position) calls until it is set
        // again.
        this.mSeekId= flag;
        seekTo(position);
    }
    private int mSeekId;

    @Override
    public void seekTo(int position) {

        // seekTo 埋点上报
        PlayerLogReportUtil.doSeekToReport(getContext(), mLogReportToken, mCurrentUrl,
                getPastPosition(), position, mSeekId);

        // The report above captures the position before the jump. play(0) afterwards means a seek
        // also starts or resumes playback.
        mCoreMediaPlayer.seekTo(position);
        play(0);
    }

    @Override
    public void request2FullScreen() {
        // Does nothing if no Activity can be found from the context. mOption must be set, because
        // it is read unchecked.
        Activity activity = MediaUtil.scanForActivity(getContext());
        if (activity != null) {

            if (mOption.getOrientationEnable()) {
                MediaUtil.setScreenOrientation(getContext(), ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            mSystemUi = (  View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN); // hide status bar

            setSystemUiVisibility(mSystemUi);
            mCurrentFullScreenMode = true;
            showThubmnailImage(false);
            // Width, height, params and parent are saved before detaching. getLayoutParams then
            // returns that same object, which is switched to MATCH_PARENT before the view joins
            // the activity's content view.
            mWidth = getMeasuredWidth();
            mHeight = getMeasuredHeight();
            layoutParams = getLayoutParams();
            mViewGroup = (ViewGroup) getParent();
            mViewGroup.removeView(this);
            getLayoutParams().width = LayoutParams.MATCH_PARENT;
            getLayoutParams().height = LayoutParams.MATCH_PARENT;
            ViewGroup parentView = activity.findViewById(android.R.id.content);
            parentView.addView(this);
            onPlayerFullScreenChange();

            // Reports reason code 8 with true for entering full screen. quit2FullScreen sends
            // false.
            PlayerLogReportUtil.doClickFullScreenReport(
                    getContext(),
                    mLogReportToken,
                    mCurrentUrl,
                    8,
                    true);
        }
    }

    @Override
    public void quit2FullScreen() {
        // Detaches from the current parent first. If no parent was saved, it returns at once: the
        // view stays detached and listeners are not notified.
        if (mOption.getOrientationEnable()) {
            MediaUtil.setScreenOrientation(getContext(), ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mSystemUi = 0;
        setSystemUiVisibility(mSystemUi);
        mCurrentFullScreenMode = false;
        showThubmnailImage(false);
        ViewGroup parentView = (ViewGroup) getParent();
        parentView.removeView(this);
        if (mViewGroup == null) {
            LogUtil.d("playerdev", "quit2FullScreen error -- viewgroup null");
            return;
        }
        // Restores the measured pixel size, not the original size spec. Example: a wrap_content
        // player measured at 1080x608 comes back as a fixed 1080x608.
        layoutParams.width = mWidth;
        layoutParams.height = mHeight;
        mViewGroup.addView(this, layoutParams);
        onPlayerFullScreenChange();

        PlayerLogReportUtil.doClickFullScreenReport(
                getContext(),
                mLogReportToken,
                mCurrentUrl,
                8,
                false);
    }

    @Override
    public void request2Size(int height, int width) {
        // The parameters run height first, then width.
        getLayoutParams().height = height;
        getLayoutParams().width = width;
    }

    @Override
    public boolean isCurrentFullScreenMode() {
        return mCurrentFullScreenMode;
    }

    @Override
    public Bitmap getThubmnail() {
        return mCoreMediaPlayer.getThubmnail();
    }

    @Override
    public boolean isPlaying() {
        return mCoreMediaPlayer.isPlaying();
    }

    @Override
    public void setSpeed(float speed) {
          mCoreMediaPlayer.setSpeed(speed);
    }

    @Override
    public void switchStream(MediaInfo info) {
        showThubmnailImage(true);
        if (mPlayerStateView != null) {
            mPlayerStateView.setMobileNetworkSize(!TextUtils.isEmpty(info.fileSizeText) ? info.fileSizeText : MediaUtil.getFileSize(info.fileSize));
            mPlayerStateView.setState(1);
        }
        // Captures the position before tearing down. The new path is then loaded and seeked to
        // that position, and mCurrentUrl is updated only after the seek.
        mCurrentPosition = mCoreMediaPlayer.getCurrentPosition();
        mCoreMediaPlayer.stopPlayback();
        mCoreMediaPlayer.release(true);
        mCoreMediaPlayer.setVideoPath(info.url);

        if (mCurrentPosition > 0) {
            mCoreMediaPlayer.seekTo(mCurrentPosition);
        }
        mCurrentUrl = info.url;
        showAudioView();
    }

    @Override
    public void setIPlayerProgressListener(IPlayerProgressListener iPlayerProgressListener) {
        // The map is created on first use, and null listeners are ignored.
        if (mIPlayerProgressListeners == null) {
            mIPlayerProgressListeners = new HashMap<Integer, IPlayerProgressListener>();
        }
        if (iPlayerProgressListener != null) {
            mIPlayerProgressListeners.put(iPlayerProgressListener.hashCode(), iPlayerProgressListener);
        }
    }

    @Override
    public void setIPlayerErrorListener(IPlayerErrorListener iPlayerErrorListener) {
        if (mIPlayerErrorListeners == null) {
            mIPlayerErrorListeners = new HashMap<Integer, IPlayerErrorListener>();
        }
        if (iPlayerErrorListener != null) {
            mIPlayerErrorListeners.put(iPlayerErrorListener.hashCode(), iPlayerErrorListener);
        }
    }

    @Override
    public void setIPlayerEndListener(IPlayerEndListener iPlayerEndListener) {
        if (mIPlayerEndlisteners == null) {
            mIPlayerEndlisteners = new HashMap<Integer, IPlayerEndListener>();
        }
        if (iPlayerEndListener != null) {
            mIPlayerEndlisteners.put(iPlayerEndListener.hashCode(), iPlayerEndListener);
        }
    }

    @Override
    public int getDuration() {
        // Returns 0 when there is no core view.
        return   mCoreMediaPlayer != null ? mCoreMediaPlayer.getDuration() : 0;
    }

    @Override
    public int getBufferPercentage() {
        return   mCoreMediaPlayer != null ? mCoreMediaPlayer.getBufferPercentage() : 0;
    }

    @Override
    public int getCurrentPosition() {
        return mCoreMediaPlayer != null ? mCoreMediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void saveState() {
          // Marks the view as hidden before the mOption check, so setOption will not auto-play
          // until restoreState runs.
          mVisible = false;
          if (mOption == null) {
              return;
          }
          if (mCoreMediaPlayer != null) {
              // States 1, 2 and 3 count as active. Only those resume on restoreState.
              mAudoPlay = 1 == mCoreMediaPlayer.getState() ||
                      2 == mCoreMediaPlayer.getState() ||
                      3 == mCoreMediaPlayer.getState();
          }
          // Pausing with flag 0 sends a pause report. The thumbnail then covers video while the
          // view is hidden.
          pause(0);
          showThubmnailImage(false);
    }

    @Override
    public void restoreState() {
          mVisible = true;
          if (mOption == null) {
              return;
          }
          if (mAudoPlay) {
              play(0);
          }
          // Re-applies the last full-screen or normal UI flags, since they can be lost while the
          // view is hidden.
          if (mSystemUi != -1) {
              setSystemUiVisibility(mSystemUi);
          }
    }

    @Override
    public void configureChanged(Configuration configuration) {

        if (mOkControllerView != null) {
            mOkControllerView.configureChanged(configuration);
        }
        if (mPlayerStateView != null) {
            mPlayerStateView.configureChanged(configuration);
        }
    }


    //实现回调
    @Override
    public void onSurfaceUpdate() {
        // During a switch the thumbnail stays until onVideoRenderingStart. Otherwise the first
        // surface update in core state 3 recycles and hides it.
        if (!mSwitchStream) {
            if (thumbnailBitmap != null && 3 == mCoreMediaPlayer.getState()) {
                LogUtil.d("playerdev", "dismsis thumbnail bitmap");
                thumbnailBitmap.recycle();
                thumbnailBitmap = null;

                if (mThubmnailImage != null) {
                    mThubmnailImage.setVisibility(GONE);
                }

            }
        }

        if (3 == mCoreMediaPlayer.getState()) {
            hideCoverImage();
        }

    }

    @Override
    public void onProgress(int currentPosition) {
        if (mIPlayerProgressListeners != null) {
            // The key set is walked with a lookup for each key. A listener that adds progress
            // listeners from inside onProgress would change this HashMap during iteration.
            Iterator iterator = mIPlayerProgressListeners.keySet().iterator();
            while (iterator.hasNext()) {
                Object key = iterator.next();
                IPlayerProgressListener progressListener = mIPlayerProgressListeners.get(key);
                if (progressListener != null) {
                    progressListener.onProgress(currentPosition);
                }
            }
        }

        // Stores the position read from the core view, not the callback argument. The audio
        // animation starts only once the position passes 0.
        mCurrentPosition = mCoreMediaPlayer.getCurrentPosition();
        if (currentPosition > 0) {
            startAudioAnimatioin();
        }
    }

    @Override
    public void onCompletion(tv.danmaku.ijk.media.player.IMediaPlayer iMediaPlayer) {
        LogUtil.d("playerdev", "onCompletion");
        if (mIPlayerEndlisteners != null) {
            Iterator iterator = mIPlayerEndlisteners.keySet().iterator();
            while (iterator.hasNext()) {
                Object key = iterator.next();
                IPlayerEndListener onCompleteListener = mIPlayerEndlisteners.get(key);
                if (onCompleteListener != null) {
                    onCompleteListener.onEnd();
                }
            }
        }
        // Reset to -1 so a refresh after the end starts from the beginning without a seek.
        mCurrentPosition = -1;

        if (mOkControllerView != null) {
            mOkControllerView.changeUi(OkControllerView.OkControllState.PLAY);
            // Puts gestures back to the option value, which play forced to true.
            mOkControllerView.setGestureEnable(mOption.getGestureEnable());
        }

        if (mPlayerStateView != null) {
            mPlayerStateView.setState(2);
        }

        mCoreMediaPlayer.release(false);
        pauseAudioAnimation();
        // Reason 3 makes the next stop report from the log task say playback ended.
        mStopReason = 3;
    }

    @Override
    public boolean onError(tv.danmaku.ijk.media.player.IMediaPlayer iMediaPlayer, int errorCornde, int flag) {
        LogUtil.d("playerdev", "onError:");

         //播放器错误上报
        PlayerLogReportUtil.doPlayErrorReport(getContext(),
                mLogReportToken,
                mCurrentUrl,
                getPastPosition(),
                flag);

        // Reason 4 is set after the error report. The state overlay and core teardown follow the
        // listener calls.
        mStopReason = 4;
        if (mIPlayerErrorListeners != null) {
            Iterator iterator = mIPlayerErrorListeners.keySet().iterator();
            while (iterator.hasNext()) {
                Object key = iterator.next();
                IPlayerErrorListener playerErrorListener = mIPlayerErrorListeners.get(key);
                if (playerErrorListener != null) {
                    playerErrorListener.onError();
                }
            }
        }

        if (mPlayerStateView != null) {
            mPlayerStateView.setState(4);
        }

        mCoreMediaPlayer.stopPlayback();
        mCoreMediaPlayer.release(true);
        pauseAudioAnimation();
        return false;
    }

    /**
     * Shows the loading state and pauses the audio animation. Reason 1 covers a stall that happens
     * while buffering.
     */
    @Override
    public void onBufferingStart() {
        LogUtil.d("playerdev", "onBufferingstart");
        if (mPlayerStateView != null) {
            mPlayerStateView.setState(1);
        }
        pauseAudioAnimation();
        mStopReason = 1;
    }

    @Override
    public void onBufferingend() {
        LogUtil.d("playerdev", "onBufferingend");
        if (mPlayerStateView != null) {
            mPlayerStateView.setState(2);
        }
        startAudioAnimatioin();
    }

    /**
     * Video is visible, so the switch flag is cleared and any thumbnail is recycled and hidden.
     */
    @Override
    public void onVideoRenderingStart() {
        LogUtil.d("playerdev", "onVideoRenderingStart");
        if (mPlayerStateView != null) {
            mPlayerStateView.setState(3);
        }

        if (mOkControllerView != null) {
            mOkControllerView.changeUi(OkControllerView.OkControllState.PAUSE);
        }

        mSwitchStream = false;
        if (thumbnailBitmap != null) {
            thumbnailBitmap.recycle();
            thumbnailBitmap = null;
        }

        if (mThubmnailImage != null) {
            mThubmnailImage.setVisibility(GONE);
        }
    }

    /**
     * Audio has no first frame, so this starts the animation in place of hiding a thumbnail.
     */
    @Override
    public void onAudioRenderingStart() {
        LogUtil.d("playerdev", "onAudioRenderingStart");
        if (mPlayerStateView != null) {
            mPlayerStateView.setState(3);
        }

        if (mOkControllerView != null) {
            mOkControllerView.changeUi(OkControllerView.OkControllState.PAUSE);
        }
        startAudioAnimatioin();
    }

    /**
     * Saves the position before tearing down so the mobile-network button can resume there.
     */
    @Override
    public void onMobileNetwork() {
        LogUtil.d("playerdev", "onMobileNetwork");
        if (mPlayerStateView != null) {
            mPlayerStateView.setState(5);
        }
        mCurrentPosition = mCoreMediaPlayer.getCurrentPosition();
        mCoreMediaPlayer.stopPlayback();
        mCoreMediaPlayer.release(true);
        pauseAudioAnimation();
    }

    /**
     * Uses the position given by the callback. play(0) loads the path again, because release left
     * the core in a state that needs a new path, and the seek follows.
     */
    @Override
    public void onReconnect(int position) {
        LogUtil.d("playerdev", "onReconnect");
        mCurrentPosition = position;
        mCoreMediaPlayer.stopPlayback();
        mCoreMediaPlayer.release(true);
        pauseAudioAnimation();
        play(0);

        if (mCurrentPosition > 0) {
            mCoreMediaPlayer.seekTo(mCurrentPosition);
        }
    }

    /**
     * While the target state is 5, reports use the prepared duration as the position. Otherwise
     * they use the live position.
     */
    @Override
    public long getPastPosition() {
        if (5 == mCoreMediaPlayer.getTargetState()) {
            return getPastDuration();
        }
        return  getCurrentPosition();
    }

    @Override
    public long getPastDuration() {
        return pastDuration;
    }

    /**
     * The token becomes the report's hashCode. Registering again overwrites the token, and the
     * background task is started only once.
     */
    @Override
    public void registerLogReport(IPlayerLogReport report) {
        if (report != null) {
            mLogReportToken = report.hashCode();
            PlayerLogReportManager.getInstance().registerLogReport(mLogReportToken, report);

            //开启日志上报处理
            startLogReportHandler();
        }
    }

    /**
     * Stops the background task even when report is null.
     */
    @Override
    public void unregisterLogReport(IPlayerLogReport report) {
        if (report != null) {
            PlayerLogReportManager.getInstance().unregisterLogReport(report.hashCode());
        }

        //关闭日志上报处理
        releaseLogReportHandler();
    }

    @Override
    public void clickResolution(int width) {
        PlayerLogReportUtil.doClickResolutionReport(getContext(), mLogReportToken, mCurrentUrl, width);
    }

    /**
     * Keeps at most one top view, replacing any previous one, and makes the top area visible.
     */
    @Override
    public void addTopView( View topView) {
        if (mTopLayout != null && topView != null) {
             mTopLayout.removeAllViews();
             mTopLayout.addView(topView);
             mTopLayout.setVisibility(View.VISIBLE);
        }
    }




    /**
     * Returns 0 when there is no core view.
     */
    @Override
    public int getState() {
        if (mCoreMediaPlayer != null) {
            return mCoreMediaPlayer.getState();
        }
        return 0;
    }

    /**
     * Records the prepared duration for getPastDuration and for the start and stop reports.
     */
    @Override
    public void onPrepared(tv.danmaku.ijk.media.player.IMediaPlayer iMediaPlayer) {
         pastDuration = iMediaPlayer.getDuration();
    }

    /**
     * Goes through the controller so its UI and the full-screen request stay in step.
     */
    @Override
    public void changeFullScreen() {
         if (mOkControllerView != null) {
             mOkControllerView.requestFullScreen();
         }
    }

    @Override
    public void setIPlayerFullScreenChangeListener(IPlayerFullScreenChangeListener playerFullScreenChangeListener) {
        // Full-screen and visibility listeners use ConcurrentHashMap, unlike the other three maps.
        if (mIPlayerFullScreenChangeListeners == null) {
            mIPlayerFullScreenChangeListeners = new ConcurrentHashMap<Integer, IPlayerFullScreenChangeListener>();
        }
        if (playerFullScreenChangeListener != null) {
            mIPlayerFullScreenChangeListeners.put(playerFullScreenChangeListener.hashCode(), playerFullScreenChangeListener);
        }
    }

    @Override
    public void setPlayerControllerVisibleChangeListener(IVisibleChangeListener visibleChangeListener) {
        if (mIPlayerControllerVisibleChangeListeners == null) {
            mIPlayerControllerVisibleChangeListeners = new ConcurrentHashMap<>();
        }
        if (visibleChangeListener != null) {
            mIPlayerControllerVisibleChangeListeners.put(visibleChangeListener.hashCode(), visibleChangeListener);
        }
    }

    public void setAudioFocusChangeListener(AudioManager.OnAudioFocusChangeListener audioFocusChangeListener) {
        if (mCoreMediaPlayer != null) {
            mCoreMediaPlayer.setAudioFocusChangeListener(audioFocusChangeListener);
        }
    }


    /**
     * Passes the controller's visibility value unchanged to each registered listener.
     */
    private void onPlayerControllerVisibleChange(int visiable) {
        if (mIPlayerControllerVisibleChangeListeners != null) {
            Iterator iterator = mIPlayerControllerVisibleChangeListeners.keySet().iterator();
            while (iterator.hasNext()) {
                Object key = iterator.next();
                IVisibleChangeListener changeListener = mIPlayerControllerVisibleChangeListeners.get(key);
                if (changeListener != null) {
                    changeListener.onChange(visiable);
                }
            }
        }
    }

    /**
     * Reads the current mode at call time, so listeners see the value that was set just before
     * this call.
     */
    private void onPlayerFullScreenChange() {
        if (mIPlayerFullScreenChangeListeners != null) {
            Iterator iterator = mIPlayerFullScreenChangeListeners.keySet().iterator();
            while (iterator.hasNext()) {
                Object key = iterator.next();
                IPlayerFullScreenChangeListener changeListener = mIPlayerFullScreenChangeListeners.get(key);
                if (changeListener != null) {
                    changeListener.onChange(isCurrentFullScreenMode());
                }
            }
        }
    }

    /**
     * Idempotent: the pool, task and schedule are each created only when missing, so repeated
     * registrations do not add tasks.
     */
    private void startLogReportHandler() {
        if (mThreadPool == null) {
            mThreadPool = new ScheduledThreadPoolExecutor(1);
        }

        if (mLogReportRunnable == null) {
            mLogReportRunnable = new Runnable() {
                @Override
                public void run() {
                    // Runs on the pool thread every 500 ms, starting immediately. A change in
                    // position counts as playback.
                    if (mLastPosition != getCurrentPosition()) {

                        if (mWatched == 0) {
                            // startPlayReport
                            PlayerLogReportUtil.doStartPlayReport(
                                    getContext(),
                                    mLogReportToken,
                                    mCurrentUrl,
                                    getPastPosition(),
                                    getPastDuration());
                        }

                        // Example: the position advances for 4 ticks. The first tick sends the
                        // start report and mWatched reaches 2000. The next unchanged tick sends a
                        // stop report with 2000 and the current reason, then resets to 0 so the
                        // next movement starts a new report.
                        mWatched += MediaPlayer.LOG_REPORT_PERIOD;
                        mLastPosition = getCurrentPosition();
                    } else {
                        if (mWatched != 0) {
                            // stopPlayReport
                            PlayerLogReportUtil.doStopPlayReport(
                                    getContext(),
                                    mLogReportToken,
                                    mCurrentUrl,
                                    getPastPosition(),
                                    getPastDuration(),
                                    mStopReason,
                                    mWatched);

                            mWatched = 0;
                        }
                    }
                }
            };
        }

        // Schedules with no initial delay and at the 500 ms period.
        if (mLogReportFeature == null) {
            mLogReportFeature = mThreadPool.scheduleAtFixedRate(
                    mLogReportRunnable,
                    0,
                    LOG_REPORT_PERIOD,
                    TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Cancels with interruption and shuts the pool down. mWatched and mLastPosition keep their
     * values across a later restart.
     */
    private void releaseLogReportHandler() {
        if (mLogReportFeature != null) {
            mLogReportFeature.cancel(true);
            mLogReportFeature = null;
        }

        if (mThreadPool != null) {
            mThreadPool.shutdown();
            mThreadPool = null;
        }
    }

}
