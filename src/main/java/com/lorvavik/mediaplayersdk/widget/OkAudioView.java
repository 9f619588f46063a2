/*
 * A RelativeLayout for audio playback that inflates its own layout. It forwards rotation start,
 * pause, speed and release calls to a rotating cover image, and does nothing while that image is
 * not set. A private helper renders a two-tone label into a TextView.
 */
package com.lorvavik.mediaplayersdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvavik.mediaplayersdk.R;
import com.lorvavik.mediaplayersdk.player.MediaInfo;

/**
 * 音频播放制定样式
 */

public class OkAudioView extends RelativeLayout {
    private OkRotationImageView audioImage;
    private TextView musicNameTv;
    private TextView singerNameTv;
    private TextView audioNameTv;
    private TextView albumNameTv;
    private View mAudioLine;

    public OkAudioView(Context pContext) {
        super(pContext);
        init(pContext);
    }

    public OkAudioView(Context pContext, AttributeSet pAttrs) {
        super(pContext, pAttrs);
        init(pContext);
    }

    public OkAudioView(Context pContext, AttributeSet pAttrs, int pDefStyleAttr) {
        super(pContext, pAttrs, pDefStyleAttr);
        init(pContext);
    }

    /**
     * Passing this as the root attaches the inflated children directly under this layout, so every
     * constructor ends with the same content.
     */
    private void init(Context pContext) {
        LayoutInflater inflater = (LayoutInflater) pContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.v_ok_audio_view, this);
    }

    /**
     * Builds one string with firstText in lighter grey (#666666) and secondText in darker grey
     * (#333333); e.g. "Singer: " plus "Ann" colours characters 0–8 and 8–11.
     */
    private void setAudioInfoText(String firstText, String secondText, TextView targetText) {
        SpannableStringBuilder musicNameStyle = new SpannableStringBuilder();
        musicNameStyle.append(firstText);
        // INCLUSIVE_EXCLUSIVE means text inserted at a span's start takes its colour, while text
        // added at its end does not.
        musicNameStyle.setSpan(new ForegroundColorSpan(Color.parseColor("#FF666666"))
                , 0
                , musicNameStyle.length()
                , Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // The start index is read before appending so that the second span covers only secondText.
        int start = musicNameStyle.length();
        musicNameStyle.append(secondText);
        musicNameStyle.setSpan(new ForegroundColorSpan(Color.parseColor("#FF333333"))
                , start
                , musicNameStyle.length()
                , Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        targetText.setText(musicNameStyle);
    }

    public void setInfo(MediaInfo mediaInfo) {
    }

    /**
     * 封面图片旋转起来吧
     */
    public void startRotationAnimation() {
        if (null != audioImage) {
            audioImage.startRotation();
        }
    }

    /**
     * 封面图片停下来休息会儿
     */
    public void pauseRotationAnimation() {
        if (null != audioImage) {
            audioImage.pauseRotation();
        }
    }

    public void setAnimationSpeedRate(float pSpeedRate) {
        if (null != audioImage) {
            audioImage.setSpeedRata(pSpeedRate);
        }
    }

    /**
     * 释放
     */
    public void release() {
        if (null != audioImage) {
            audioImage.release();
        }
    }

}
