/*
 * Shows a brightness indicator in its own full-screen window through WindowManager. show inflates
 * the layout once, adds the window only while it is not already added, and positions the indicator
 * relative to the container given by the five-argument call. It updates the progress bar and icon
 * on every call, and dismiss removes the window. The position is applied only when the window is
 * added, so later show calls with new coordinates move nothing until after a dismiss.
 */
package com.lorvavik.mediaplayersdk.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lorvavik.mediaplayersdk.R;
import com.lorvavik.mediaplayersdk.util.MediaUtil;

/**
 * 亮度调节view
 */

public class OkBrightnessView {
    private Context mContext;
    // 屏幕高度
    private int mDeviceHeight;
    // 屏幕宽度
    private int mDeviceWidth;
    private WindowManager.LayoutParams mParams;
    private WindowManager windowManager;
    private ProgressBar mProgress;
    private LinearLayout mBrightnessLayout;
    private ImageView mBrightnessIcon;
    private boolean isAdd = false;
    private View mContentView;
    /**
     * -1 in either coordinate means no position was given, which leaves the indicator where its
     * layout places it.
     */
    private int mLocationX = -1;
    private int mLocationY = -1;
    private int mContainerHeight;
    private int mContainerWidth;

    public OkBrightnessView(Context pContext) {
        mContext = pContext;
        windowManager = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        mDeviceWidth = pContext.getResources().getDisplayMetrics().widthPixels;
        mDeviceHeight = pContext.getResources().getDisplayMetrics().heightPixels;
        initLayoutParam();
    }

    public void show(int pProgress, int pX, int pY, int pContainerHeight, int pContainerWidth) {
        mLocationX = pX;
        mLocationY = pY;
        mContainerHeight = pContainerHeight;
        mContainerWidth = pContainerWidth;
        show(pProgress);
    }

    public void show(int progress) {
        if (null != windowManager) {
            if (null == mContentView) {
                mContentView = LayoutInflater.from(mContext).inflate(R.layout.v_ok_player_brightness_view, null);

                mBrightnessLayout = mContentView.findViewById(R.id.brightness_layout);
                mProgress = mContentView.findViewById(R.id.brightness_progressbar);
                mBrightnessIcon = mContentView.findViewById(R.id.brightness_icon);
            }
            if (!isAdd) {
                try {
                    if (mLocationY != -1 && mLocationX != -1) {
                        // Assumes the indicator's parent is a RelativeLayout; any exception in
                        // this block also skips addView.
                        RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) mBrightnessLayout.getLayoutParams();
                        // Only the navigation bar term is scaled by containerWidth/deviceWidth,
                        // and it is 0 in portrait; e.g. a 126 px bar with a 1080 px container on a
                        // 2160 px display adds 63. The top centres the indicator's height in the
                        // container and lifts it by the offset, e.g. a 600 px container and a 200
                        // px view give y + 200 − offset.
                        relativeLayoutParams.setMargins(mLocationX + mContext.getResources().getDimensionPixelSize(R.dimen.player_volume_margin_left)
                                        + (Configuration.ORIENTATION_PORTRAIT == mContext.getResources().getConfiguration().orientation ? 0 : MediaUtil.getNavigationBarHeight(mContext)) * mContainerWidth / mDeviceWidth,
                                mLocationY + (mContainerHeight - mContext.getResources().getDimensionPixelSize(R.dimen.player_volume_view_height)) / 2 -
                                        mContext.getResources().getDimensionPixelSize(R.dimen.player_volume_margin_top_offset), 0, 0);
                    }
                    windowManager.addView(mContentView, mParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (null != mProgress) {
                mProgress.setProgress(progress);
            }
            mBrightnessIcon.setImageResource(progress <= 0 ? R.drawable.ok_player_brightness_weak_icon : R.drawable.ok_player_brightness);
            isAdd = true;
        }
    }

    public void dismiss() {
        // isAdd is cleared even if removeView throws, so the next show tries to add the window
        // again.
        if (null != windowManager && null != mContentView && isAdd) {
            try {
                windowManager.removeView(mContentView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            isAdd = false;
        }
    }

    private void initLayoutParam() {
        mParams = new WindowManager.LayoutParams();
        mParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION
                : WindowManager.LayoutParams.TYPE_TOAST;
        mParams.format = PixelFormat.RGBA_8888;
        // The window never takes key focus, and touches outside its bounds go to windows behind
        // it. With the RGBA_8888 format, areas the layout leaves transparent show what is
        // underneath.
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        mParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mParams.height = WindowManager.LayoutParams.MATCH_PARENT;
    }
}
