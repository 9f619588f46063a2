/*
 * An overlay that shows a buffering indicator, an error layout with a refresh button, or a
 * mobile-network prompt with a continue button. setState decides which of the three layouts is
 * visible and whether the overlay takes clicks, then stores the code and reports it to the
 * registered listener. Both button wrappers switch to BUFFERING_START before calling the caller's
 * listener. The loading animation is started at init, on attach and on window focus changes.
 */
package com.lorvavik.mediaplayersdk.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvavik.mediaplayersdk.R;

public class OkPlayerStateView extends RelativeLayout implements IOkPlayerStateView {
    /**
     * Starts at DEFAULT, but init never calls setState, so the first visibility comes from the
     * layout and this view's attributes.
     */
    private int mCurrentState = State.DEFAULT;
    private LinearLayout mBufferLayout, mErrorLayout, mMobileNetworkLayout;
    private ImageView mLoadingImage;
    private Button mRefreshBtn, mMobileNetworkBtn;
    private IPlayerStateChangeListener mListener;
    private String mMobileNetworkSize;
    TextView tvMobieNet;


    /**
     * Codes are plain ints; BUFFERING_END and RENDERING_START give the same hidden overlay.
     */
    public interface State {
        int DEFAULT = 0;
        int BUFFERING_START = 1;
        int BUFFERING_END = 2;
        int RENDERING_START = 3;
        int ERROR = 4;
        int MOBILE_NETWORK = 5;
    }

    public OkPlayerStateView(Context context) {
        super(context);
        init(context);
    }

    public OkPlayerStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OkPlayerStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    public int getCurrentState() {
        return mCurrentState;
    }

    @Override
    public void stateChangeListener(IPlayerStateChangeListener pListener) {
        mListener = pListener;
    }

    /**
     * Every call stores the code and notifies the listener, even when the state is unchanged or
     * unknown; an unknown code such as 9 changes no visibility. Clickable is true only for ERROR
     * and MOBILE_NETWORK, where the overlay consumes taps so they do not reach views underneath.
     */
    public void setState(int state) {
        mCurrentState = state;
        if (State.DEFAULT == state) {
            setClickable(false);
            setVisibility(GONE);
        } else if (State.BUFFERING_START == state) {
            // Not clickable while buffering, so touches pass through to views below.
            setClickable(false);
            setVisibility(VISIBLE);
            // 加载数据
            mBufferLayout.setVisibility(VISIBLE);
            mErrorLayout.setVisibility(GONE);
            mMobileNetworkLayout.setVisibility(GONE);
        } else if (State.BUFFERING_END == state || State.RENDERING_START == state) {
            // 缓冲完成 等待媒体开始渲染
            setClickable(false);
            setVisibility(GONE);
        } else if (State.ERROR == state) {
            setClickable(true);
            setVisibility(VISIBLE);
            mBufferLayout.setVisibility(GONE);
            mErrorLayout.setVisibility(VISIBLE);
            mMobileNetworkLayout.setVisibility(GONE);
        } else if (State.MOBILE_NETWORK == state) {
            setClickable(true);
            setVisibility(VISIBLE);
            mBufferLayout.setVisibility(GONE);
            mErrorLayout.setVisibility(GONE);
            mMobileNetworkLayout.setVisibility(VISIBLE);
        }
        if (null != mListener){
            mListener.onChange(mCurrentState);
        }
    }

    /**
     * The wrapper shows buffering first, so the caller's listener runs with the state already at
     * BUFFERING_START. The listener is called without a null check.
     */
    public void setRefreshBtnClickListener(final OnClickListener listener) {
        mRefreshBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setState(State.BUFFERING_START);
                listener.onClick(view);
            }
        });
    }

    public void setMobileNetworkBtnClickListener(final OnClickListener listener) {
        mMobileNetworkBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setState(State.BUFFERING_START);
                listener.onClick(v);
            }
        });
    }

    /**
     * Inserts the size string, for instance from MediaUtil.getFileSize, into the fixed mobile-data
     * prompt.
     */
    public void setMobileNetworkSize(String pFlowSize) {
        mMobileNetworkSize = pFlowSize;
        tvMobieNet.setText("您当前处于移动网络，继续播放将消耗" + mMobileNetworkSize + "流量");
    }

    /**
     * Hides the loading image in portrait and shows it in landscape. init applies the current
     * configuration; later rotations take effect only when this is called.
     */
    public void configureChanged(Configuration newConfig) {
        if (null != mLoadingImage) {
            mLoadingImage.setVisibility(Configuration.ORIENTATION_PORTRAIT == newConfig.orientation ? GONE : VISIBLE);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        startLoadingAnimation();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startLoadingAnimation();
    }

    /**
     * Views are looked up before configureChanged and startLoadingAnimation, because both need
     * mLoadingImage.
     */
    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.v_ok_player_state_view_ok_teacher, this);
        tvMobieNet = root.findViewById(R.id.tv_mobile_show);
        mBufferLayout = root.findViewById(R.id.buffer_layout);
        mErrorLayout = root.findViewById(R.id.error_layout);
        mMobileNetworkLayout = root.findViewById(R.id.mobile_network_layout);
        mRefreshBtn = root.findViewById(R.id.refresh_button);
        mMobileNetworkBtn = root.findViewById(R.id.mobile_network_btn);
        mLoadingImage = root.findViewById(R.id.progress);
        configureChanged(context.getResources().getConfiguration());
        startLoadingAnimation();
    }

    private void startLoadingAnimation() {
        if (null != mLoadingImage) {
            // Assumes the loading image's drawable is an AnimationDrawable; any other drawable
            // makes this cast throw.
            AnimationDrawable mLoadAnim = (AnimationDrawable) mLoadingImage.getDrawable();
            mLoadAnim.start();
        }
    }


}
