/*
 * Spins an ImageView's bitmap around its own centre. A single-thread scheduled executor runs a
 * tick every 16 ms; while not paused, the tick advances the angle and posts an invalidate to the
 * main looper, and onDraw rotates the bitmap by the current angle. startRotation clears the pause
 * flag and schedules the tick once, and pauseRotation only stops the angle from growing. release
 * cancels the tick and shuts the executor down. init rebuilds whatever release cleared, so start
 * can follow release.
 */
package com.lorvavik.mediaplayersdk.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class OkRotationImageView extends ImageView{

    /**
     * Sets degrees per tick at speed 1. That is 0.5 every 16 ms, or 31.25 degrees a second, so one
     * turn takes 720 ticks, about 11.5 s.
     */
    private final float DEGREE = 0.5f;
    private float rotationDegree = 0f;
    private float speedRata = 1f;
    private Matrix matrix;
    private Bitmap bitmap;
    private Runnable mRunnable;
    private Runnable mMainRunnable;
    private ScheduledFuture mFeature;
    private ScheduledThreadPoolExecutor mThreadPool;
    private boolean isPause = true;
    private Handler mMainHandler;

    public OkRotationImageView(Context context) {
        super(context);
        init();
    }

    public OkRotationImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OkRotationImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The bitmap is read from whatever drawable is set when init runs and is kept until
        // release clears it; the next startRotation then reads it again.
        if (bitmap == null && getDrawable() != null) {
            bitmap = ((BitmapDrawable)getDrawable()).getBitmap();
        }
        if (matrix == null) {
            matrix = new Matrix();
        }
        if (mThreadPool == null) {
            mThreadPool = new ScheduledThreadPoolExecutor(1);
        }
        if (mRunnable == null) {
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    if (!isPause) {
                        rotationDegree += DEGREE * speedRata;
                        post2MainThread();
                    }
                }
            };
        }
        if (mMainRunnable == null) {
            mMainRunnable = new Runnable() {
                @Override
                public void run() {
                    invalidate();
                }
            };
        }
    }

    public void setSpeedRata(float rata) {
        speedRata = rata;
    }

    public void startRotation() {
        isPause = false;
        init();
        // The null check keeps repeated starts, including resumes after a pause, from scheduling a
        // second tick.
        if (mThreadPool != null && mFeature == null) {
            mFeature = mThreadPool.scheduleAtFixedRate(mRunnable,0,16, TimeUnit.MILLISECONDS);
        }
    }

    public void pauseRotation() {
        isPause = true;
    }

    public void release() {
        isPause = true;
        if (mFeature != null) {
            mFeature.cancel(true);
            mFeature = null;
        }
        if (mThreadPool != null) {
            mThreadPool.shutdown();
            mThreadPool = null;
        }
        if (bitmap != null) {
            bitmap.isRecycled();
            bitmap = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (matrix != null && bitmap != null) {
            // setRotate replaces the matrix on every draw, so the angle is absolute rather than
            // cumulative. The pivot is the bitmap's centre, halved in integers.
            matrix.setRotate(rotationDegree,bitmap.getWidth() / 2,bitmap.getHeight() / 2);
            canvas.drawBitmap(bitmap, matrix,null);
        }
    }

    private void post2MainThread() {
        if (mMainHandler == null) {
            mMainHandler = new Handler(Looper.getMainLooper());
        }
        mMainHandler.post(mMainRunnable);
    }
}
