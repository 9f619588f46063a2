/*
 * Moves a green horizontal line from the top of the view to the bottom every two seconds,
 * repeating without end. The animator is created on the first start and then kept, so parse,
 * resume and stop do nothing before that call. A later start, such as one after stop, begins a new
 * sweep from the top.
 */
package com.lorvavik.phone.ocr.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A line sweeping down the frame while the camera scans: start begins it, parse holds it while a
 * picture is read, resume goes on, stop ends it.
 */
public class ScanView extends View {
    private final Paint paint = new Paint();
    private ValueAnimator animator;
    /**
     * Progress of the current sweep, from 0 to 1. The line's y is the view height times this
     * value, e.g. 0.25 on an 800 px tall view puts it at y = 200.
     */
    private float fraction;

    public ScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GREEN);
        paint.setStrokeWidth(4);
    }

    public void start() {
        if (animator == null) {
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(2000);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.addUpdateListener(a -> {
                // Each new value triggers a redraw, so onDraw paints the line at the latest
                // position.
                fraction = (float) a.getAnimatedValue();
                invalidate();
            });
        }
        animator.start();
    }

    /**
     * Pausing leaves the line where it is, and resume continues the sweep from that point.
     */
    public void parse() {
        if (animator != null) animator.pause();
    }

    public void resume() {
        if (animator != null) animator.resume();
    }

    public void stop() {
        if (animator != null) animator.cancel();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() * fraction;
        canvas.drawLine(0, y, getWidth(), y, paint);
    }
}
