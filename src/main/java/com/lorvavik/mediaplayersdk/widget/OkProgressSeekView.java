/*
 * Shows a floating seek indicator as a full-window overlay added through WindowManager. The
 * indicator is a progress bar plus a "current / total" time label. The content view is inflated on
 * the first show and reused until configureChanged clears it, so the audio or video sizing chosen
 * at inflation stays fixed until then. The long show stores the container's position and size,
 * then hands off to the short show, which inflates if needed, centres the inner layout over the
 * container when a location is known, adds the overlay and writes the progress and text. dismiss
 * removes the overlay but keeps the view for reuse.
 */
package com.lorvavik.mediaplayersdk.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvavik.mediaplayersdk.R;
import com.lorvavik.mediaplayersdk.util.MediaUtil;

public class OkProgressSeekView {

    private ProgressBar mProgress;
    private TextView mTargetTimeTv;
    private LinearLayout mProgressLayout;
    private Context mContext;
    private View mContentView;
    /**
     * -1 marks that no container location has been given yet; until the long show sets one, the
     * short show leaves the inner layout where the inflated layout puts it.
     */
    private int mLocationX = -1;
    private int mLocationY = -1;
    private int mContainerHeight;
    private int mContainerWidth;
    private WindowManager windowManager;
    private WindowManager.LayoutParams mParams;

    public OkProgressSeekView(Context context){
        mContext = context;
        windowManager = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        initLayoutParam();
    }

    /**
     * The location and size stay stored, so later calls to the short show reuse the same
     * placement.
     */
    public void show(int currentTime, int totalTime, boolean isSeeking,
                     int locationX, int locationY, int containerHeight,
                     int containerWidth, boolean isAudioPlayer) {
        mLocationX = locationX;
        mLocationY = locationY;
        mContainerHeight = containerHeight;
        mContainerWidth = containerWidth;
        show(currentTime,totalTime,isSeeking,isAudioPlayer);
    }

    public void show(int currentTime, int totalTime, boolean isSeeking, boolean isAudioPlayer) {
        if (windowManager != null) {
            if (mContentView == null) {
                mContentView = LayoutInflater.from(mContext)
                        .inflate(R.layout.v_ok_player_progress_seek_view, null);
                mProgressLayout = (LinearLayout) mContentView.findViewById(R.id.progress_layout);
                mProgress = (ProgressBar) mContentView.findViewById(R.id.progress_bar);
                mTargetTimeTv = (TextView) mContentView.findViewById(R.id.target_time);
                // Audio mode uses its own dimensions and hides the bar, leaving only the time
                // label. This branch runs only while inflating, so a later call with a different
                // flag keeps the first choice.
                if (isAudioPlayer) {
                    mProgressLayout.getLayoutParams().height = mContext.getResources()
                            .getDimensionPixelSize(R.dimen.player_seek_view_audio_height);
                    mProgressLayout.getLayoutParams().width = mContext.getResources()
                            .getDimensionPixelSize(R.dimen.player_seek_view_audio_width);
                    mProgress.setVisibility(View.GONE);
                } else {
                    mProgressLayout.getLayoutParams().height = mContext.getResources()
                            .getDimensionPixelSize(R.dimen.player_seek_view_height);
                    mProgressLayout.getLayoutParams().width = mContext.getResources()
                            .getDimensionPixelSize(R.dimen.player_seek_view_width);
                    mProgress.setVisibility(View.VISIBLE);
                }
            }
            try {
                // Only the Y value is checked as the sign that a location is known. Example: a
                // container at x 0, y 200 sized 1080 by 600, with a 300 by 200 view and a 60 px
                // status bar, gives left 0 + (1080 - 300) / 2 = 390 and top 200 + (600 - 200) / 2
                // - 60 = 340.
                if (mLocationY != -1) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mProgressLayout.getLayoutParams();
                    layoutParams.setMargins(
                            mLocationX + (mContainerWidth
                                    - mContext.getResources()
                                    .getDimensionPixelSize(R.dimen.player_seek_view_width)) / 2,
                            mLocationY + (mContainerHeight
                                    - mContext.getResources()
                                    .getDimensionPixelSize(R.dimen.player_seek_view_height)) / 2
                                    - MediaUtil.getStatusbarHeight(mContext),
                            0,
                            0
                    );
                }

                // Any exception from the cast or from adding the view is printed and swallowed,
                // and the progress and text below are still updated.
                windowManager.addView(mContentView, mParams);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // This is the integer percent played, e.g. 30000 of 120000 gives 3000000 / 120000 =
            // 25. Multiplying first keeps small ratios from truncating to 0.
            mProgress.setProgress(currentTime * 100 / totalTime);
            mTargetTimeTv.setText(mContext.getResources()
                    .getString(R.string.player_seek_view_text,
                            MediaUtil.getTimeText(currentTime),
                            MediaUtil.getTimeText(totalTime)));
        }
    }

    public void dismiss() {
        if (windowManager != null && mContentView != null) {
            try {
                Log.d("PlayerDebug","progress seek view dismiss");
                windowManager.removeView(mContentView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
    /**
     * Forgets the inflated view so the next show inflates again with resources for the new
     * configuration. A view that is still attached is removed first.
     */
    public void configureChanged(Configuration newConfig){
        dismiss();
        mContentView = null;
    }

    /**
     * Builds a toast-type window that never takes focus and fills the whole window, so the inner
     * layout's margins decide where the indicator appears.
     */
    private void initLayoutParam() {
        mParams = new WindowManager.LayoutParams();
        mParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        mParams.format = PixelFormat.RGBA_8888;
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        mParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mParams.height = WindowManager.LayoutParams.MATCH_PARENT;
    }

}
