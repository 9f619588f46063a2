/*
 * An in-layout brightness indicator that inflates the same brightness layout into itself. It shows
 * and hides by changing visibility instead of adding a window.
 */
package com.lorvavik.mediaplayersdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lorvavik.mediaplayersdk.R;

/**
 * 亮度调节view
 */

public class OkBrightnessView2 extends RelativeLayout {
    private ProgressBar mProgressBar;
    private ImageView mBrightnessIcon;

    public OkBrightnessView2(Context pContext) {
        super(pContext);
        init(pContext);
    }

    public OkBrightnessView2(Context pContext, AttributeSet pAttrs) {
        super(pContext, pAttrs);
        init(pContext);
    }

    public OkBrightnessView2(Context pContext, AttributeSet pAttrs, int pDefStyleAttr) {
        super(pContext, pAttrs, pDefStyleAttr);
        init(pContext);
    }

    private void init(Context pContext) {
        LayoutInflater inflater = (LayoutInflater) pContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.v_ok_player_brightness_view, this);
        mProgressBar = findViewById(R.id.brightness_progressbar);
        mBrightnessIcon = findViewById(R.id.brightness_icon);
    }

    /**
     * Takes the same arguments as OkBrightnessView.show but uses only the progress. Position and
     * container sizes are ignored, so placement comes from the parent layout.
     */
    public void show(int pProgress, int pX, int pY, int pContainerHeight, int pContainerWidth) {
        mProgressBar.setProgress(pProgress);
        // A progress of 0 or below switches to the weak-brightness icon.
        mBrightnessIcon.setImageResource(pProgress <= 0 ? R.drawable.ok_player_brightness_weak_icon : R.drawable.ok_player_brightness);
        setVisibility(VISIBLE);
    }

    public void dismiss() {
        // GONE removes the view from layout as well as from sight.
        setVisibility(GONE);
    }

}
