/*
 * Runs an overlay of player controls: it inflates a layout, wires the bottom bar buttons, the seek
 * bar and a popup list of quality choices, and turns drags on the view into seeking, volume and
 * brightness changes. The IMediaPlayer given to setPlayer reports progress, end and error back to
 * this view, and the state view given to setStateView reports changes through onChange; these
 * callbacks update the seek bar, the time labels and both play buttons. Seek bar positions run
 * from 0 to 1000 and are mapped to the duration cached by fetchDuration. A Handler hides the
 * bottom bar five seconds after the last interaction, and clicks and touches cancel and restart
 * that timer. The setters that touch child views do nothing until init(OkControllType) has
 * inflated the layout, and touches or clicks that reach the player need setPlayer first.
 */
package com.lorvavik.mediaplayersdk.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorvavik.mediaplayersdk.R;
import com.lorvavik.mediaplayersdk.media.IPlayerEndListener;
import com.lorvavik.mediaplayersdk.media.IPlayerErrorListener;
import com.lorvavik.mediaplayersdk.media.IPlayerProgressListener;
import com.lorvavik.mediaplayersdk.media.IPlayerSpeedListener;
import com.lorvavik.mediaplayersdk.media.IVisibleChangeListener;
import com.lorvavik.mediaplayersdk.player.IMediaPlayer;
import com.lorvavik.mediaplayersdk.player.MediaInfo;
import com.lorvavik.mediaplayersdk.util.DoubleClickUtil;
import com.lorvavik.mediaplayersdk.util.IMediaDuration;
import com.lorvavik.mediaplayersdk.util.MediaUtil;

import java.util.List;

public class OkControllerView extends RelativeLayout implements View.OnClickListener, IPlayerProgressListener, IPlayerErrorListener,
        IPlayerEndListener,IPlayerStateChangeListener{
    /**
     * Pixels a move must travel from the down point along one axis before the gesture direction is
     * fixed; the horizontal axis is tested first.
     */
    private static final float THRESHOLD = 20;
    /**
     * Milliseconds of inactivity before the posted hide runs.
     */
    private static final long HIDE_BOTTOM_VIEW_DELAY = 5000;
    /**
     * Seek bar range: a time is progress * duration / 1000, so with a 200000 duration a progress
     * of 250 maps to 50000.
     */
    private static final int SEEK_BAR_MAX = 1000;
    /**
     * Gesture gain: a vertical drag over one third of the view height spans the whole volume range
     * or 255 brightness steps.
     */
    private static final int GESTURE_SCALE = 3;
    private TextView mQualityTv;
    private TextView mSpeedTv;
    private TextView mCurrentTv;
    private TextView mTotalTv;
    private SeekBar mSeekBar;
    private ViewGroup mLayoutBottom;
    private View mBottomShadow;
    private ImageView mPlayCenterBtn;
    private ImageView mPlayBottomBtn;
    private ImageView mFullScreenBtn;

    /**
     * Built lazily by showQualitySelectList from the current list, and set to null whenever a new
     * list arrives so it is rebuilt.
     */
    private PopupWindow mQualitySelectPop;
    /**
     * Measured popup size, used to centre the popup above the quality label.
     */
    private int mPopHeight = 0;
    private int mPopWidth = 0;
    private OkVolumeView2 mOkVolumeView;
    private OkProgressSeekView mOkProgressSeekView;
    private OkProgressTextView mProgressTextView;
    private OkBrightnessView2 mOkBrightnessView;
    private IMediaPlayer mOkmediaPlayer;
    private AudioManager mAudioManager;
    /**
     * Created lazily by hideBottomViewDelay; release sets it to null, so the next delayed hide
     * creates a new one.
     */
    private Handler mHideBottomViewHandler;
    private List<MediaInfo> mMediaInfoList;
    private OkQualitySelectListener mOkQualitySelectListener;
    private IPlayerSpeedListener mIPlayerSpeedListener;
    /**
     * Stream volume read when a vertical drag starts; setMediaVolum adds the drag step to it.
     */
    private int mDownVolume;
    /**
     * Base brightness for vertical drags; -1 until first read from the system, then carried over
     * from the last value set so the next drag continues from there.
     */
    private float mDownBrightness = -1;
    private float mCurrentBrightness = -1;
    /**
     * Playback position read when a horizontal drag is recognised, the origin for the seek target.
     */
    private int mCurrentPosition;
    /**
     * Seek target from a horizontal drag, -1 when none is pending; ACTION_UP applies it and resets
     * it to -1.
     */
    private int mTargetPosition = -1;
    private IOkPlayerStateView mOkPlayerStateView;

    private float mCurrentSpeed = 1.0f;
    /**
     * Cached duration, -1 until known; reset by init and by each new media list.
     */
    private int mDuration = -1;
    /**
     * Seek bar progress picked during the current seek bar touch, -1 if it has not changed since
     * the touch began.
     */
    private long mPreviewProgress = -1;
    private OkControllType mControllerType = OkControllType.VIDEO;
    private IVisibleChangeListener mIVisibleChangeListener;
    private boolean mQualityVisible = true;
    private boolean mSpeedVisible = true;

    /**
     * True while the user drags the seek bar or the view horizontally; it stops onProgress from
     * overwriting the bar and the current time label, and hideProgressTextView clears it.
     */
    private boolean mUserSeekbarTrackingTouch = false;
    /**
     * URL of the selected quality; the popup highlights the entry with this URL and the label
     * shows its description.
     */
    private String mCurrentUrl = "";
    /**
     * Last state passed to changeUi; onChange reads it.
     */
    private OkControllState mCurrentState = OkControllState.PLAY;
    private boolean mGestureEnable = true;

    private DoubleClickUtil mDoubleClickUtil = new DoubleClickUtil();

    /**
     * Screen size read in init, the baseline that the layout listener scales sizes and margins
     * against.
     */
    private int mDeviceWidth = 0;
    private int mDeviceHeight = 0;
    /**
     * Size from the last rescaling; the layout listener rescales only when the width differs from
     * this.
     */
    private int mCurrentWindowWidth = 0;
    private int mCurrentWindowHeight = 0;


    public OkControllerView(Context context) {
        super(context);
    }

    public OkControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The type is stored before inflating because init() reads it to hide the bottom shadow for
     * audio.
     */
    public void init(OkControllType controllType) {
        this.mControllerType = controllType;
        init();
    }

    /**
     * Dismisses every overlay and the popup and drops pending hides; it leaves the player and
     * listeners in place.
     */
    public void release() {
        if (mOkVolumeView != null) {
            mOkVolumeView.dismiss();
        }

        if (mOkProgressSeekView != null) {
            mOkProgressSeekView.dismiss();
        }

        if (mOkBrightnessView != null) {
            mOkBrightnessView.dismiss();
        }
        //隐藏进度悬浮窗
        hideProgressTextView();
        dismissQualitySelectList();
        interruptHideBottomViewHandler();
        mHideBottomViewHandler = null;
    }

    /**
     * Registers this view for progress, end and error callbacks; mediaPlayer is dereferenced at
     * once, so it must not be null.
     */
    public void setPlayer(IMediaPlayer mediaPlayer) {
        this.mOkmediaPlayer = mediaPlayer;
        this.mOkmediaPlayer.setIPlayerProgressListener(this);
        this.mOkmediaPlayer.setIPlayerEndListener(this);
        this.mOkmediaPlayer.setIPlayerErrorListener(this);
    }

    /**
     * Registers this view so the state view's changes arrive in onChange.
     */
    public void setStateView(IOkPlayerStateView playerStateView) {
        this.mOkPlayerStateView = playerStateView;
        playerStateView.stateChangeListener(this);
    }

    /**
     * Resets the popup and duration cache so both follow the new list. The selected URL is the
     * first entry's, replaced by the first entry flagged isDefaultSelect: for entries A and B with
     * B flagged it becomes B's URL. With a null or empty list, or before init, the previous URL is
     * kept and its duration is fetched again.
     */
    public void setmMediaInfoList(List<MediaInfo> mediaInfoList) {
        this.mMediaInfoList = mediaInfoList;
        dismissQualitySelectList();
        mQualitySelectPop = null;
        mDuration = -1;
        if (mediaInfoList != null && mediaInfoList.size() > 0 && mQualityTv != null) {
            mCurrentUrl = mMediaInfoList.get(0).url;
            for (MediaInfo mediaInfo : mMediaInfoList) {
                if (mediaInfo != null && mediaInfo.isDefaultSelect) {
                    mCurrentUrl = mediaInfo.url;
                    break;
                }
            }
            // Audio with a single choice hides the quality label; every other case shows it with
            // the selected entry's description.
            if ((OkControllType.AUDIO == mControllerType && mMediaInfoList.size() == 1) ) {
                mQualityTv.setVisibility(GONE);

            } else {
                mQualityTv.setVisibility(VISIBLE);
                for (MediaInfo mediaInfo : mMediaInfoList) {
                    if (mediaInfo != null && mCurrentUrl.equals(mediaInfo.url)) {
                        mQualityTv.setText(mediaInfo.des);
                        break;
                    }
                }

                // White marks the label as usable when there is more than one choice; with one
                // entry it takes the other colour and a click opens no popup.
                mQualityTv.setTextColor(mMediaInfoList.size() > 1 ?
                        getResources().getColor(R.color.ok_player_white) : getResources().getColor(R.color.ok_player_refresh_message_color));
            }

        }
        if (!TextUtils.isEmpty(mCurrentUrl)) {
            fetchDurationFromUrl(mCurrentUrl);
        }
    }


    public void setOkQualitySelectListener(OkQualitySelectListener okQualitySelectListener) {
        this.mOkQualitySelectListener = okQualitySelectListener;
    }

    public void setSpeedListener(IPlayerSpeedListener listener) {
        this.mIPlayerSpeedListener = listener;
    }

    public void setVisibleChangeListener(IVisibleChangeListener listener) {
        this.mIVisibleChangeListener = listener;
    }

    public void setSpeedEnable(boolean enable) {
        this.mSpeedVisible = enable;
        if (mSpeedTv != null) {
            mSpeedTv.setVisibility(enable ? VISIBLE : GONE);
        }
    }

    /**
     * The button is collapsed to zero size instead of being made GONE; the layout listener checks
     * for width 0 so it does not restore the margin.
     */
    public void setFullScreenEnable(boolean enable) {
        if (mFullScreenBtn != null) {
            mFullScreenBtn.getLayoutParams().height = enable ? LayoutParams.MATCH_PARENT : 0;
            mFullScreenBtn.getLayoutParams().width = enable ? LayoutParams.WRAP_CONTENT : 0;
            ((MarginLayoutParams) mFullScreenBtn.getLayoutParams()).rightMargin = enable ?
                    getResources().getDimensionPixelSize(R.dimen.player_controller_fullscreen_button_marin_right) : 0;
        }
    }

    public void setQualityEnable(boolean enable) {
        this.mQualityVisible = enable;
        if (mQualityTv != null) {
            mQualityTv.setVisibility(enable ? VISIBLE : GONE);
        }

    }

      /**
       * The state names the action the bottom button now offers: onClick passes PLAY after pausing
       * and PAUSE after starting. PLAY shows the center button only while the bottom bar is
       * visible; PAUSE always hides it.
       */
      public void changeUi(OkControllState controllState) {
        //刷新状态
        mCurrentState = controllState;
        if ((null != mPlayBottomBtn)) {
            if (OkControllState.PLAY == controllState) {
                mPlayBottomBtn.setImageResource(R.drawable.icon_player_play_ok_teacher);   //播放状态
                if (null != mLayoutBottom && mLayoutBottom.getVisibility() == VISIBLE){
                    setPlayerCenterBtnVisible(VISIBLE);     //以底部控制视图显示状态为准，显示对应的中间播放按钮
                }
            } else {
                mPlayBottomBtn.setImageResource(R.drawable.icon_player_pause_ok_teacher); // 暂停状态
                setPlayerCenterBtnVisible(GONE);
            }
        }

    }

    /**
     * Quality and speed labels appear only in landscape, and only if setQualityEnable or
     * setSpeedEnable has not turned them off.
     */
    public void configureChanged(Configuration newConfig) {
        if (mQualityVisible && mQualityTv != null) {
            mQualityTv.setVisibility(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? VISIBLE : GONE);
        }
        if (mSpeedVisible && mSpeedTv != null) {
            mSpeedTv.setVisibility(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? VISIBLE : GONE);
        }
        if (mOkProgressSeekView != null) {
            mOkProgressSeekView.configureChanged(newConfig);
        }
    }

    public void setGestureEnable(boolean enable) {
        this.mGestureEnable = enable;
    }

    /**
     * Toggles by asking the player for its current mode and swaps the icon to match; it needs
     * setPlayer and init to have run.
     */
    public void requestFullScreen() {
        if (mOkmediaPlayer.isCurrentFullScreenMode()) {
            mOkmediaPlayer.quit2FullScreen();
            mFullScreenBtn.setImageResource(R.drawable.ok_player_enlarge_icon);
        } else {
            mOkmediaPlayer.request2FullScreen();
            mFullScreenBtn.setImageResource(R.drawable.ok_player_shrink_icon);
        }
        dismissQualitySelectList();
    }

    /**
     * removeAllViews keeps a repeated init from stacking a second copy of the layout. findViews
     * must run before setListeners and initSeekBar, which use the fields it fills.
     */
    private void init() {
        mDuration = -1;
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(R.layout.v_ok_video_controll_view_ok_teacher, this);
        setOnClickListener(this);
        findViews();
        setListeners();
        initSeekBar();

        mBottomShadow.setVisibility(OkControllType.AUDIO == mControllerType ? GONE : VISIBLE);
        mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        mOkVolumeView = (OkVolumeView2) findViewById(R.id.volume_view);
        // The progress seek view is not part of the layout; it is created here on the application
        // context.
        mOkProgressSeekView = new OkProgressSeekView(getContext().getApplicationContext());
        mOkBrightnessView = (OkBrightnessView2) findViewById(R.id.brightness_view);
        mDuration = -1;

        mDeviceWidth = getResources().getDisplayMetrics().widthPixels;
        mDeviceHeight = getResources().getDisplayMetrics().heightPixels;

        // Rescales the center button, the margins and the shadow each time a layout pass reports a
        // new width.
        if (getViewTreeObserver().isAlive()) {
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int iWidth = getWidth();
                    if (iWidth != mCurrentWindowWidth) {
                        mCurrentWindowWidth = getWidth();
                        mCurrentWindowHeight = getHeight();

                        //重新计算比例
                        double scaleW = 1;
                        double scaleH = 1;
                        ViewGroup.LayoutParams params = mPlayCenterBtn.getLayoutParams();
                        // Factor 1 - 0.5 * (deviceHeight - windowHeight) / deviceHeight: a window
                        // 1000 tall on a 2000 screen gives 0.75 of the drawable's size, and full
                        // height gives 1.
                        params.width = (int) (getResources().getDrawable(R.drawable.ok_player_play_btn_big).getIntrinsicWidth() * (1 - scaleW * 0.5 * (mDeviceHeight - mCurrentWindowHeight) / mDeviceHeight));
                        params.height = (int) (getResources().getDrawable(R.drawable.ok_player_play_btn_big).getIntrinsicHeight() * (1 - scaleH * 0.5 * (mDeviceHeight - mCurrentWindowHeight) / mDeviceHeight));
                        mPlayCenterBtn.requestLayout();
                        // Margins scale with the width ratio, multiplied before the integer
                        // division: a 40px margin in a 540 wide window on a 1080 screen becomes
                        // 20.
                        if (mFullScreenBtn.getLayoutParams().width != 0) {
                            ((MarginLayoutParams) mFullScreenBtn.getLayoutParams()).rightMargin = getResources().getDimensionPixelSize(R.dimen.player_controller_fullscreen_button_marin_right_ok_teacher) * mCurrentWindowWidth / mDeviceWidth;
                        }
                        mFullScreenBtn.requestLayout();
                        ((MarginLayoutParams) mPlayBottomBtn.getLayoutParams()).leftMargin = getResources().getDimensionPixelSize(R.dimen.player_controller_play_btn_margin_left_ok_teacher) * mCurrentWindowWidth / mDeviceWidth;
                        mPlayBottomBtn.requestLayout();
                        ((MarginLayoutParams) mCurrentTv.getLayoutParams()).leftMargin = getResources().getDimensionPixelSize(R.dimen.player_controller_current_time_margin_left_ok_teacher) * mCurrentWindowWidth / mDeviceWidth;
                        mCurrentTv.requestLayout();
                        ((MarginLayoutParams) mQualityTv.getLayoutParams()).rightMargin = getResources().getDimensionPixelSize(R.dimen.player_controller_quality_margin_right_ok_teacher) * mCurrentWindowWidth / mDeviceWidth;
                        mQualityTv.requestLayout();
                        ((MarginLayoutParams) mTotalTv.getLayoutParams()).rightMargin = getResources().getDimensionPixelSize(R.dimen.player_controller_total_time_margin_right_ok_teacher) * mCurrentWindowWidth / mDeviceWidth;
                        mTotalTv.requestLayout();

                        MarginLayoutParams tempParams = (MarginLayoutParams) mBottomShadow.getLayoutParams();
                        // The shadow height uses the same height factor as the center button.
                        tempParams.height = (int) (getResources().getDimensionPixelSize(R.dimen.ok_media_controller_view_bottom_height) * (1 - 0.5 * (mDeviceHeight - mCurrentWindowHeight) / mDeviceHeight));
                        mBottomShadow.requestLayout();
                    }

                }
            });
        }
    }

    private void initSeekBar() {
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Also reacts to programmatic changes while the tracking flag is set, so a
                // horizontal drag of the view updates the label. Progress 500 with a 120000
                // duration shows 60000.
                if (fromUser || mUserSeekbarTrackingTouch) {
                    mPreviewProgress = progress;
                    mCurrentTv.setText(MediaUtil.getTimeText(mPreviewProgress * fetchDuration() / SEEK_BAR_MAX));
                    showProgressTextView(mPreviewProgress * fetchDuration() / SEEK_BAR_MAX);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Starting at -1 means releasing the bar seeks only if its progress changed during
                // this touch.
                mPreviewProgress = -1;
                mUserSeekbarTrackingTouch = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mPreviewProgress >= 0) {
                    mOkmediaPlayer.seekTo((int) (mPreviewProgress * fetchDuration() / SEEK_BAR_MAX), 4);
                }
                // Clearing the tracking flag here lets onProgress drive the bar again.
                hideProgressTextView();
            }
        });

        // Keeps the bar from hiding while a finger is on the seek bar and restarts the timer on
        // release; returning false leaves the touch to the SeekBar.
        this.mSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        interruptHideBottomViewHandler();
                        break;
                    case MotionEvent.ACTION_UP:
                        hideBottomViewDelay();
                        break;
                }
                return false;
            }
        });
        // Split track only exists from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mSeekBar.setSplitTrack(false);
        }
    }

    private void findViews() {
        mFullScreenBtn = (ImageView) findViewById(R.id.full_screen_btn);
        mPlayBottomBtn = (ImageView) findViewById(R.id.play_bottom_btn);
        mQualityTv = (TextView) findViewById(R.id.quality_tv);
        mSpeedTv = (TextView) findViewById(R.id.speed_tv);
        mCurrentTv = (TextView) findViewById(R.id.current_tv);
        mTotalTv = (TextView) findViewById(R.id.total_tv);
        mSeekBar = (SeekBar) findViewById(R.id.seek_bar);
        mLayoutBottom = (ViewGroup) findViewById(R.id.layout_bottom);
        mBottomShadow = findViewById(R.id.bottom_shadow);
        mPlayCenterBtn = (ImageView) findViewById(R.id.player_center_btn);
        mProgressTextView = (OkProgressTextView) findViewById(R.id.progress_text_view);
    }

    private void setListeners() {
        if (mFullScreenBtn != null) {
            mFullScreenBtn.setOnClickListener(this);
        }

        if(mPlayBottomBtn != null) {
            mPlayBottomBtn.setOnClickListener(this);
        }

        if (mQualityTv != null) {
            mQualityTv.setOnClickListener(this);
        }
        if (mSpeedTv != null) {
            mSpeedTv.setOnClickListener(this);
        }
        if(mPlayCenterBtn != null) {
            mPlayCenterBtn.setOnClickListener(this);
        }
    }

    private void showQualitySelectList() {
        // The popup is built on the first show after each new list, from that list. Entries without
        // a URL are left out.
        if (mQualitySelectPop == null) {
            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setPadding(0, 12, 0, 12);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setBackground(getResources().getDrawable(R.drawable.player_window_bg));
            if (mMediaInfoList != null) {
                for (final MediaInfo mediaInfo : mMediaInfoList) {
                    if (mediaInfo != null && !TextUtils.isEmpty(mediaInfo.url)) {
                        TextView textView = new TextView(getContext());
                        textView.setBackground(getResources().getDrawable(R.drawable.player_quality_select_item_bg));
                        textView.setId(R.id.ok_player_quality_select_item);
                        textView.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.player_quality_text_width),
                                getResources().getDimensionPixelSize(R.dimen.player_quality_text_height)));
                        textView.setGravity(Gravity.CENTER);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.player_text_size));
                        textView.setTextColor(getResources().getColor(R.color.ok_player_white));
                        textView.setText(mediaInfo.des);
                        textView.setTag(mediaInfo);
                        textView.setOnClickListener(this);
                        linearLayout.addView(textView);
                    }
                }
            }
            // Measuring with unspecified specs gives the list's natural size before it is shown.
            linearLayout.measure(0, 0);
            mPopHeight = linearLayout.getMeasuredHeight();
            mPopWidth = linearLayout.getMeasuredWidth();
            mQualitySelectPop = new PopupWindow(linearLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // A transparent background with outside touches enabled lets a tap outside dismiss the
            // popup.
            mQualitySelectPop.setBackgroundDrawable(new ColorDrawable(0));
            mQualitySelectPop.setOutsideTouchable(true);
        }
        // A second click on the quality label closes the open popup.
        if (mQualitySelectPop.isShowing()) {
            mQualitySelectPop.dismiss();
        } else {
            ViewGroup viewGroup = (ViewGroup) mQualitySelectPop.getContentView();
            if (viewGroup != null) {
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    TextView textView = (TextView) viewGroup.getChildAt(i);
                    // Each row's tag holds its MediaInfo; the row whose URL equals mCurrentUrl is
                    // drawn blue.
                    textView.setTextColor(getResources().getColor(mCurrentUrl.equals(((MediaInfo) textView.getTag()).url) ? R.color.ok_player_blue : R.color.ok_player_white));
                }
            }
            int[] location = new int[2];
            mQualityTv.getLocationOnScreen(location);
            // Centred horizontally on the label, with the popup's bottom 10px above the label's
            // top.
            mQualitySelectPop.showAtLocation(mQualityTv, Gravity.NO_GRAVITY, location[0] + mQualityTv.getWidth() / 2 - mPopWidth / 2, location[1] - mPopHeight - 10);
        }
    }

    private void dismissQualitySelectList() {
        if (mQualitySelectPop != null && mQualitySelectPop.isShowing()) {
            mQualitySelectPop.dismiss();
        }
    }

    /**
     * Brightness is the base plus deltaY * 255 * 3 / height: on a 600 tall view, dragging up 100
     * adds 127.5. The value MediaUtil actually applies is kept as mCurrentBrightness and shown in
     * the overlay at this view's screen position.
     */
    private void setBrightness(float downBrightness, float deltaY) {
        float brightness = downBrightness + deltaY * 255 * GESTURE_SCALE / getMeasuredHeight();
        if (mOkBrightnessView != null) {
            mCurrentBrightness = MediaUtil.setWindowBrightness(getContext(), brightness);
            int[] location = new int[2];
            this.getLocationOnScreen(location);
            mOkBrightnessView.show((int) mCurrentBrightness, location[0], location[1], getMeasuredHeight(), getMeasuredWidth());
        }
    }

    /**
     * The step is deltaY * maxVolume * 3 / height truncated and added to mDownVolume: max 15,
     * height 600, up 100 gives +7. The overlay percentage comes from the drag, not the
     * AudioManager: from 5 of 15 that is 33 + 50 = 83.
     */
    private void setMediaVolum(float downVolume, float deltaY) {
        float maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = (int) (deltaY * maxVolume * GESTURE_SCALE / getMeasuredHeight());
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mDownVolume + currentVolume, 0);
        if (mOkVolumeView != null) {
            int currentVolumeInPercent = (int) (downVolume * 100f / maxVolume + deltaY * GESTURE_SCALE * 100f / getMeasuredHeight());
            int[] location = new int[2];
            this.getLocationOnScreen(location);
            mOkVolumeView.show(currentVolumeInPercent, location[0], location[1], getMeasuredHeight(), getMeasuredWidth());

        }
    }

    /**
     * Target = start position + deltaX * duration / width, clamped to 0..duration: a 300px drag on
     * a 1200 wide view of a 600000 duration moves 150000 forward. Nothing happens until a positive
     * duration is known.
     */
    private void setProgress(float deltaX) {
        if (mOkProgressSeekView != null && fetchDuration() > 0) {
            // showBottomView toggles, so it is called only when the bar is hidden.
            if (mLayoutBottom != null && mLayoutBottom.getVisibility() != VISIBLE) {
                showBottomView();
            }
            mUserSeekbarTrackingTouch = true;
            mTargetPosition = (int) (mCurrentPosition + deltaX * fetchDuration() / getMeasuredWidth());

            if (mTargetPosition > fetchDuration()) {
                mTargetPosition = fetchDuration();
            } else if (mTargetPosition < 0) {
                mTargetPosition = 0;
            }
            // The long cast keeps target * 1000 from overflowing int for long media; this
            // programmatic change still updates the label because the tracking flag is set.
            mSeekBar.setProgress((int) (mTargetPosition * (long) SEEK_BAR_MAX / fetchDuration()));
            showProgressTextView(mTargetPosition);
        }
    }

    /**
     * MediaUtil.getSpeed picks the next speed from the current one; the label is the float
     * followed by X, such as 1.0X, and the player and the optional listener both receive it.
     */
    private void setSpeed() {
        mCurrentSpeed = MediaUtil.getSpeed(mCurrentSpeed);
        mSpeedTv.setText(mCurrentSpeed + "X");
        mOkmediaPlayer.setSpeed(mCurrentSpeed);
        if (mIPlayerSpeedListener != null) {
            mIPlayerSpeedListener.setSpeed(mCurrentSpeed);
        }
    }

    /**
     * Posts a hide without cancelling earlier ones, so callers cancel first. When the player
     * reports state 0, 4 or 5 the bar stays; audio controllers never hide the bar, but both types
     * lose the quality popup.
     */
    private void hideBottomViewDelay() {
        if (mHideBottomViewHandler == null) {
            mHideBottomViewHandler = new Handler();
        }

        mHideBottomViewHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mOkmediaPlayer != null && (0 == mOkmediaPlayer.getState() || 4 == mOkmediaPlayer.getState() || 5 == mOkmediaPlayer.getState())) {
                    return;
                }
                if (OkControllType.VIDEO == mControllerType) {
                    setBottomLayoutVisible(GONE);
                    setPlayerCenterBtnVisible(GONE);
                    if (null != mIVisibleChangeListener) {
                        mIVisibleChangeListener.onChange(View.GONE);
                    }
                }
                //隐藏清晰度选择栏
                dismissQualitySelectList();
            }
        }, HIDE_BOTTOM_VIEW_DELAY);
    }

    private void interruptHideBottomViewHandler() {
        if (mHideBottomViewHandler != null) {
            mHideBottomViewHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Toggles rather than only shows, and only for video. When the player reports state 4 or 0 the
     * center button follows the bar's new visibility, and the listener is told that visibility.
     */
    private void showBottomView() {
        if (OkControllType.VIDEO == mControllerType) {
            setBottomLayoutVisible(mLayoutBottom.getVisibility() == VISIBLE ? GONE : VISIBLE);
            if (4 == mOkmediaPlayer.getState() || mOkmediaPlayer.getState() == 0) {
                //暂停和播放结束的时候
                setPlayerCenterBtnVisible(mLayoutBottom.getVisibility());
            }
            if (null != mIVisibleChangeListener) {
                mIVisibleChangeListener.onChange(mLayoutBottom.getVisibility());
            }

        }
    }


    private void fetchDurationFromUrl(String videoUrl) {
        MediaUtil.getMediaDuration(videoUrl, new IMediaDuration() {
            @Override
            public void getDuration(long duration) {
                // Only a positive result is stored, and the total time label is refreshed from it.
                if (duration > 0) {
                    mDuration = (int) duration;
                    mTotalTv.setText(MediaUtil.getTimeText(fetchDuration()));

                }
            }
        });


    }

    private int fetchDuration() {
        // The first positive duration is cached until a new media list is set. Until then the
        // value may be -1 or whatever the player reports. Callers that divide check for > 0 first.
        if (mDuration <= 0 && mOkmediaPlayer != null) {
            mDuration = mOkmediaPlayer.getDuration();
        }
        return mDuration;
    }



    /**
     * Showing is refused while the state view reports 1 or 4; hiding always goes through.
     */
    private void setPlayerCenterBtnVisible(int visible) {
        if (mPlayCenterBtn != null) {
            //如果是正在播放操作的时候，中间的按钮不显示
            if (mOkPlayerStateView != null && (1 == mOkPlayerStateView.getCurrentState() || 4 == mOkPlayerStateView.getCurrentState()) && visible == View.VISIBLE) {
                return;
            } else {
                mPlayCenterBtn.setVisibility(visible);
            }
        }
    }

    /**
     * Bar and shadow always change together.
     */
    private void setBottomLayoutVisible(int visibility) {
        if (mLayoutBottom != null) {
            mLayoutBottom.setVisibility(visibility);
        }
        if (mBottomShadow != null) {
            mBottomShadow.setVisibility(visibility);
        }
    }

    /**
     * Shows the floating time only once a positive duration is known.
     */
    private void showProgressTextView(long targetPosition) {
        if (fetchDuration() > 0) {
            if (mProgressTextView != null) {
                mProgressTextView.setVisibility(VISIBLE);
                mProgressTextView.setProgress(targetPosition, fetchDuration());
            }
        }
    }

    private void hideProgressTextView() {
        mUserSeekbarTrackingTouch = false;
        if (mProgressTextView != null) {
            mProgressTextView.setVisibility(GONE);
        }
    }

    /**
     * Direction of the current drag, reset on each ACTION_DOWN and fixed once a threshold is
     * crossed.
     */
    private interface TouchOrientation {
        int UN_KNOWN = -1;
        int HORIZONTAL = 0;
        int VERTICAL = 1;
    }

    public enum OkControllType {
        AUDIO, VIDEO
    }

    public enum OkControllState {
        PLAY, PAUSE
    }


    /**
     * Called with the tapped entry; this view updates its own label and URL, and switching the
     * source is left to the listener.
     */
    public interface OkQualitySelectListener {
        void onSelect(MediaInfo info);
    }

    /**
     * Dispatches on view id. A click on the overlay itself goes to the double-click helper only
     * when no drag direction was fixed, so lifting a finger after a drag is not taken as a tap;
     * the first runnable toggles the bottom bar and the second toggles playback.
     */
    @Override
    public void onClick(View view) {
        if (R.id.play_bottom_btn == view.getId()) {
            //底部控制器中的播放按钮
            if (mOkmediaPlayer != null) {
                if (mOkmediaPlayer.isPlaying()) {
                    mOkmediaPlayer.pause(1);
                    changeUi(OkControllState.PLAY);
                } else {
                    mOkmediaPlayer.play(1);
                    changeUi(OkControllState.PAUSE);
                }
            }

        } else if (R.id.full_screen_btn == view.getId()) {
            //横竖屏切换
            requestFullScreen();

        } else if (R.id.quality_tv == view.getId()) {
            //显示清晰切换
            if (mOkmediaPlayer != null) {
                mOkmediaPlayer.clickResolution(6);
            }
            // The popup opens only when there is more than one choice.
            if (mMediaInfoList != null && mMediaInfoList.size() > 1) {

                showQualitySelectList();
            }

        } else if (R.id.ok_player_quality_select_item == view.getId()) {
            //切换清晰度
            if (mOkQualitySelectListener != null) {
                mOkQualitySelectListener.onSelect((MediaInfo) view.getTag());
            }
            dismissQualitySelectList();
            // Label and URL are updated after the listener runs, so the next popup highlights this
            // entry.
            mQualityTv.setText(((MediaInfo) view.getTag()).des);
            mCurrentUrl = ((MediaInfo) view.getTag()).url;

        } else if (R.id.speed_tv == view.getId()) {
            //切换倍速
            setSpeed();
        } else if (R.id.player_center_btn == view.getId()) {
            //播放器中间的播放按钮，只在点击播放的时候，才有效果
            if (!mOkmediaPlayer.isPlaying()) {
                mOkmediaPlayer.play(1);
                changeUi(OkControllState.PAUSE);
            }



        } else if (mCurrentTouchOrientation == TouchOrientation.UN_KNOWN) {
            mDoubleClickUtil.doDoubleClick(new Runnable() {
                @Override
                public void run() {
                    showBottomView();
                }
            }, new Runnable() {
                @Override
                public void run() {
                    if (mOkmediaPlayer != null) {
                        if (mOkmediaPlayer.isPlaying()) {
                            mOkmediaPlayer.pause(1);
                            changeUi(OkControllState.PLAY);
                        } else {
                            mOkmediaPlayer.play(1);
                            changeUi(OkControllState.PAUSE);
                        }
                    }
                }
            });

        }

        // Every click, whatever its target, restarts the hide timer; cancelling first keeps hides
        // from stacking.
        interruptHideBottomViewHandler();
        hideBottomViewDelay();
    }


    /**
     * Coordinates of the last ACTION_DOWN, the origin for drag deltas and for the side and edge
     * tests.
     */
    float downX = 0;
    float downY = 0;
    int mCurrentTouchOrientation = TouchOrientation.UN_KNOWN;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With gestures off, the default handling still delivers clicks to onClick.
        if (!mGestureEnable) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops parents from intercepting so a scroll container does not take over a drag;
                // up and cancel undo this.
                getParent().requestDisallowInterceptTouchEvent(true);
                interruptHideBottomViewHandler();
                downX = x;
                downY = y;
                mCurrentTouchOrientation = TouchOrientation.UN_KNOWN;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                if (mOkVolumeView != null) {
                    mOkVolumeView.dismiss();
                }
                if (mOkProgressSeekView != null) {
                    mOkProgressSeekView.dismiss();
                }
                if (mOkBrightnessView != null) {
                    mOkBrightnessView.dismiss();
                }

                // A horizontal drag seeks only once, on release, to the target left by
                // setProgress.
                if (mCurrentTouchOrientation == TouchOrientation.HORIZONTAL && mOkmediaPlayer != null) {
                    if (mTargetPosition >= 0) {
                        mOkmediaPlayer.seekTo(mTargetPosition, 5);
                        mTargetPosition = -1;
                    }

                }

                // Keeps the last applied brightness so the next left-side drag starts from it.
                if (mCurrentBrightness != -1) {
                    mDownBrightness = mCurrentBrightness;
                }

                hideBottomViewDelay();
                hideProgressTextView();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mCurrentTouchOrientation == TouchOrientation.UN_KNOWN) {
                    // Horizontal is tested first, so a move past the threshold on both axes counts
                    // as horizontal.
                    if (Math.abs(x - downX) >= THRESHOLD) {
                        mCurrentTouchOrientation = TouchOrientation.HORIZONTAL;
                        mCurrentPosition = mOkmediaPlayer.getCurrentPosition();
                    } else if (Math.abs(y - downY) >= THRESHOLD) {
                        mCurrentTouchOrientation = TouchOrientation.VERTICAL;
                        mDownVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        // System brightness is read only on the first vertical drag; later ones
                        // reuse the stored base.
                        if (mDownBrightness == -1) {
                            mDownBrightness = MediaUtil.getSystemBrightness(getContext());
                        }
                    }
                }
                // 左右滑动改变播放进度；右半边上下滑动调节音量，左半边上下滑动调节亮度
                if (mCurrentTouchOrientation == TouchOrientation.HORIZONTAL && downX < getMeasuredWidth() - 80) {
                    //避免右上角切换清晰度区域失效
                    setProgress(x - downX);
                    return super.onTouchEvent(event);
                } else if (mCurrentTouchOrientation == TouchOrientation.VERTICAL && x >= getMeasuredWidth() / 2) {
                    setMediaVolum(mDownVolume, downY - y);
                    return super.onTouchEvent(event);
                } else if (mCurrentTouchOrientation == TouchOrientation.VERTICAL && x < getMeasuredWidth() / 2) {
                    setBrightness(mDownBrightness, downY - y);
                }

                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Skips the bar and the current time label while the user is dragging; the total label is
     * always refreshed. A progress of 45000 with a 90000 duration sets the bar to 500, and a
     * progress equal to the duration resets the buttons as at the end.
     */
    @Override
    public void onProgress(int progress) {
        int duration = fetchDuration();
        if (!mUserSeekbarTrackingTouch) {
            if (duration <= 0) {
                mSeekBar.setProgress(0);
            } else {
                //设置Seekbar进度
                mSeekBar.setProgress((int) (progress * (long) SEEK_BAR_MAX / fetchDuration()));
            }
            // The shown time never exceeds the duration.
            mCurrentTv.setText(MediaUtil.getTimeText(progress > fetchDuration() ? fetchDuration() : progress));
        }
        mTotalTv.setText(MediaUtil.getTimeText(fetchDuration()));

        if (progress == fetchDuration()) {
            //播放完成
            changeUi(OkControllState.PLAY);
        }
    }

    /**
     * Shows the bar if it is hidden, resets both seek bar progress values to 0 and drops every
     * gesture overlay.
     */
    @Override
    public void onEnd() {
        changeUi(OkControllState.PLAY);

        if (mOkProgressSeekView != null) {
            mOkProgressSeekView.dismiss();
        }

        if (mOkBrightnessView != null) {
            mOkBrightnessView.dismiss();
        }

        if (mOkVolumeView != null) {
            mOkVolumeView.dismiss();
        }

        if (null != mLayoutBottom && mLayoutBottom.getVisibility() != View.VISIBLE) {
            showBottomView();
        }

        if (mSeekBar != null) {
            mSeekBar.setProgress(0);
            mSeekBar.setSecondaryProgress(0);
        }

        //隐藏进度悬浮窗
        hideProgressTextView();
    }

    /**
     * Same reset of buttons and overlays as onEnd, but the bar's visibility and progress are left
     * as they are.
     */
    @Override
    public void onError() {
        changeUi(OkControllState.PLAY);

        if (mOkProgressSeekView != null) {
            mOkProgressSeekView.dismiss();
        }

        if (mOkBrightnessView != null) {
            mOkBrightnessView.dismiss();
        }

        if (mOkVolumeView != null) {
            mOkVolumeView.dismiss();
        }
        //隐藏进度悬浮窗
        hideProgressTextView();



    }

    @Override
    public void onChange(int state_of_changeScreen) {
        // With value 2 while mCurrentState is PLAY, the center button follows the bottom bar's
        // visibility, subject to the refusal in setPlayerCenterBtnVisible.
        if (2 == state_of_changeScreen && OkControllState.PLAY == mCurrentState) {
            if(null != mLayoutBottom) {
                //以底部控制器的状态为准，底部视图显示，中间的播放按钮显示，底部视图隐藏，中间的播放按钮隐藏
                setPlayerCenterBtnVisible(mLayoutBottom.getVisibility());
            }
        }
    }
}
