/*
 * Draws a rounded label with the current playback time that slides from left to right across the
 * view as playback advances. setProgress formats the time, measures its text bounds, computes the
 * horizontal offset and invalidates. onDraw then paints the background box at that offset and
 * centres the text inside it. Nothing is drawn until setProgress has supplied text.
 */
package com.lorvavik.mediaplayersdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.lorvavik.mediaplayersdk.R;
import com.lorvavik.mediaplayersdk.util.MediaUtil;

public class OkProgressTextView extends View {

    private Paint mBackgroundPaint;
    private Paint mTextPaint;
    private String mText;
    private RectF mBackgroundRect;
    private Rect mTextRect;
    private int mBackgroundRectWidth;
    private float mOffset;


    public OkProgressTextView(Context context) {
        super(context);
        init();
    }

    public OkProgressTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OkProgressTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The label box gets a fixed size from dimensions; only its left and right edges change later,
     * in onDraw.
     */
    private void init() {
        mBackgroundRectWidth = getResources().getDimensionPixelSize(R.dimen.player_progress_text_view_width);
        mTextRect = new Rect();
        mTextPaint = new TextPaint();
        mTextPaint.setColor(getResources().getColor(R.color.ok_player_white));
        mTextPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.player_progress_text_size));
        mTextPaint.setAntiAlias(true);

        mBackgroundRect = new RectF(0,0,mBackgroundRectWidth,getResources().getDimensionPixelSize(R.dimen.player_progress_text_view_height));
        mBackgroundPaint = new Paint();
        mBackgroundPaint.setStyle(Paint.Style.FILL);
        mBackgroundPaint.setAntiAlias(true);
        mBackgroundPaint.setColor(getResources().getColor(R.color.ok_player_window_view_bg));
    }

    /**
     * The offset is the played fraction of the measured width less the label width, e.g. 30000 of
     * 120000 gives a quarter of that span. Before the first measure the width is 0, so the label
     * sits at the left edge.
     */
    public void setProgress(long currentPosition, long totalPosotion) {
        mText = MediaUtil.getTimeText(currentPosition);
        mTextPaint.getTextBounds(mText,0,mText.length(),mTextRect);
        mOffset = (float)currentPosition / (float)totalPosotion * (float)Math.max(0, getMeasuredWidth() - mBackgroundRectWidth);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!TextUtils.isEmpty(mText)) {
            // The box edge is truncated to a whole pixel while the text uses the float offset, so
            // the two can differ by less than a pixel.
            mBackgroundRect.left = (int)mOffset;
            mBackgroundRect.right = mBackgroundRect.left + mBackgroundRectWidth;
            canvas.drawRoundRect(mBackgroundRect,6f,6f,mBackgroundPaint);
            // Centres the text in the box. The baseline is the text height plus half the spare
            // height, e.g. a box 40 high with text 20 high gives 20 + (40 - 20) / 2 = 30.
            canvas.drawText(mText,mOffset + (mBackgroundRect.width() - mTextRect.width()) / 2,
                    mTextRect.height() + (mBackgroundRect.height() - mTextRect.height()) / 2,
                    mTextPaint);
        }
    }
}
