/*
 * Outlines a rectangle in dashed white. drawRect hands over the rectangle and schedules a redraw,
 * and onDraw strokes it.
 */
package com.lorvavik.phone.ocr.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** The dotted frame the card is to be held in. */
public class RectView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rect;

    public RectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        // Dashes are 20 px long with 10 px gaps, starting at phase 0; the 4 px stroke is centred
        // on the rectangle's edges.
        paint.setPathEffect(new DashPathEffect(new float[]{20, 10}, 0));
    }

    public void drawRect(RectF rect) {
        // The rectangle is kept by reference, so later changes to that object show on the next
        // redraw.
        this.rect = rect;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until drawRect has been given a rectangle.
        if (rect != null) {
            canvas.drawRect(rect, paint);
        }
    }
}
