/*
 * Keeps the rectangles of the latest results in frame coordinates. On draw, it maps them onto the
 * canvas with a matrix built from the frame size, the sensor rotation and a fit-inside scale. All
 * three methods share the instance lock, so a draw on one thread never reads a result list that
 * another thread is still refilling.
 */
package com.lorvavik.phone.ocr.takepic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import org.opencv.utils.ImageUtil;
import org.ralnevo.Recognition;

import java.util.ArrayList;
import java.util.List;

/** Draws the stars found in the latest preview frame over the preview, turned and scaled as it is shown. */
public class MultiBoxTracker {
    private final Paint boxPaint = new Paint();
    private final List<RectF> boxes = new ArrayList<>();
    private int frameWidth;
    private int frameHeight;
    private int sensorOrientation;

    public MultiBoxTracker(Context context) {
        boxPaint.setColor(Color.GREEN);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(context.getResources().getDisplayMetrics().density * 2);
    }

    public synchronized void setFrameConfiguration(int width, int height, int sensorOrientation) {
        frameWidth = width;
        frameHeight = height;
        this.sensorOrientation = sensorOrientation;
    }

    public synchronized void trackResults(List<Recognition> results) {
        boxes.clear();
        // Only each result's location is kept, and the list is replaced, not merged.
        for (Recognition r : results) boxes.add(r.getLocation());
    }

    public synchronized void draw(Canvas canvas) {
        // Nothing is drawn until setFrameConfiguration has given a non-zero frame size.
        if (frameWidth == 0 || frameHeight == 0) {
            return;
        }
        boolean rotated = sensorOrientation % 180 == 90;
        // Example: a 1280x960 frame at 90 degrees on a 1080x1920 canvas counts as rotated. The
        // scale is min(1920/1280, 1080/960) = 1.125, so the target size is 1080x1440.
        float scale = Math.min(canvas.getHeight() / (float) (rotated ? frameWidth : frameHeight),
                canvas.getWidth() / (float) (rotated ? frameHeight : frameWidth));
        Matrix frameToCanvas = ImageUtil.getTransformationMatrix(frameWidth, frameHeight,
                (int) (scale * (rotated ? frameHeight : frameWidth)), (int) (scale * (rotated ? frameWidth : frameHeight)),
                sensorOrientation, false);
        for (RectF box : boxes) {
            // Copying keeps mapRect from overwriting the stored frame-space rectangle, which the
            // next draw maps again.
            RectF shown = new RectF(box);
            frameToCanvas.mapRect(shown);
            canvas.drawRect(shown, boxPaint);
        }
    }
}
