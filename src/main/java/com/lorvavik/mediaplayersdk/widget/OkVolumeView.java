/*
 * Shows a floating volume indicator, a progress bar plus an icon, as a full-screen overlay added
 * through WindowManager. The view is inflated once. An added flag lets repeated show calls during
 * one gesture only refresh the bar and icon instead of adding the window again; dismiss removes
 * the window and clears the flag. The long show stores the container's position and size, which
 * place the indicator centred vertically on the container and offset from its right side.
 */
package com.lorvavik.mediaplayersdk.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lorvavik.mediaplayersdk.R;
import com.lorvavik.mediaplayersdk.util.MediaUtil;

public class OkVolumeView {

    private ProgressBar mProgress;
    private ImageView mVolumeIcon;
    private LinearLayout mVolumeLayout;
    private View mContentView;
    private Context mContext;
    private WindowManager windowManager;
    private WindowManager.LayoutParams mParams;
    private boolean isAdd = false;
    private int mLocationX = -1;
    private int mLocationY = -1;
    private int mContainerHeight;
    private int mContainerWidth;
    /**
     * Screen size is read once at construction; the width scales the right margin below.
     */
    private int mDeviceWidth;
    private int mDeviceHeight;
    public OkVolumeView(Context context) {
        mContext = context;
        windowManager = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        mDeviceWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        mDeviceHeight = mContext.getResources().getDisplayMetrics().heightPixels;
        initLayoutParam();
    }

    public void show(int currentVolume, int locationX, int locationY, int containerHeight, int containerWidth) {
        mLocationX = locationX;
        mLocationY = locationY;
        mContainerHeight = containerHeight;
        mContainerWidth = containerWidth;
        show(currentVolume);
    }

    public void show(int currentVolume) {
        if (windowManager != null) {
            if (mContentView == null) {
                mContentView = LayoutInflater.from(mContext)
                        .inflate(R.layout.v_ok_player_volum_view, null);
                mVolumeLayout = (LinearLayout) mContentView.findViewById(R.id.volume_layout);
                mProgress = (ProgressBar) mContentView.findViewById(R.id.volume_progressbar);
                mVolumeIcon = (ImageView) mContentView.findViewById(R.id.volume_icon);
            }
            // Placement is worked out only when the overlay is added, so a new location given
            // while it is showing takes effect after a dismiss.
            if (!isAdd) {
                try {
                    if (mLocationY != -1 && mLocationX != -1) {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mVolumeLayout.getLayoutParams();
                        // Top is the container's vertical centre less a fixed offset, and the
                        // third argument is the right margin. In portrait, a base margin of 40
                        // with a 540-wide container on a 1080-wide screen gives 40 * 540 / 1080 =
                        // 20. In landscape, the right margin adds the navigation bar height plus
                        // the gap from the container's right edge to the current screen width.
                        // With a 1920 screen, a 1200-wide container at x 200 and a 100 bar, that
                        // is 100 + 1920 - 1200 - 200 = 620.
                        layoutParams.setMargins(0,
                                mLocationY + (mContainerHeight
                                        - mContext.getResources().getDimensionPixelSize(R.dimen.player_volume_view_height)) / 2
                                        - mContext.getResources().getDimensionPixelSize(R.dimen.player_volume_margin_top_offset)
                                ,mContext.getResources().getDimensionPixelSize(R.dimen.player_volume_margin_left)
                                * mContainerWidth / mDeviceWidth
                                    + (Configuration.ORIENTATION_PORTRAIT == mContext.getResources().getConfiguration().orientation ? 0
                                        :MediaUtil.getNavigationBarHeight(mContext) + mContext.getResources().getDisplayMetrics().widthPixels - mContainerWidth - mLocationX)
                                ,0);
                    }
                    windowManager.addView(mContentView, mParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (mProgress != null) {
                mProgress.setProgress(currentVolume);
            }
            // A volume of zero or below switches to the weak icon.
            mVolumeIcon.setImageResource(currentVolume <= 0 ? R.drawable.ok_player_volume_weak_icon
                    : R.drawable.ok_player_volume_icon);
            // The flag is set after the try, so later show calls skip the add step until dismiss
            // clears it.
            isAdd = true;
        }
    }

    public void dismiss() {
        if (windowManager != null && mContentView != null && isAdd) {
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
        mParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        mParams.format = PixelFormat.RGBA_8888;
        // Unlike the seek overlay, this window is laid out over the entire screen, so its margins
        // are measured from the screen edges.
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

        mParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mParams.height = WindowManager.LayoutParams.MATCH_PARENT;
    }

}
