/*
 * Draws a string twice at the same point: first with a filled and stroked black paint, then with a
 * plain white paint, so a dark rim shows around light letters. Both paints share the text size and
 * typeface.
 */
package com.lorvavik.phone.ocr.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

/** White text with a black outline, for labels drawn over the camera preview. */
public class BorderedText {
    private final Paint interiorPaint = new Paint();
    private final Paint exteriorPaint = new Paint();

    public BorderedText(float textSize) {
        interiorPaint.setTextSize(textSize);
        interiorPaint.setColor(Color.WHITE);
        interiorPaint.setAntiAlias(true);
        exteriorPaint.setTextSize(textSize);
        exteriorPaint.setColor(Color.BLACK);
        exteriorPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // The outline is an eighth of the text size wide, e.g. a 2 px stroke for 16 px text.
        exteriorPaint.setStrokeWidth(textSize / 8);
        exteriorPaint.setAntiAlias(true);
    }

    public void setTypeface(Typeface typeface) {
        interiorPaint.setTypeface(typeface);
        exteriorPaint.setTypeface(typeface);
    }

    public void drawText(Canvas canvas, float x, float y, String text) {
        // The outline must go first so that the white fill covers its inner part; reversing the
        // calls would hide the white letters under the black stroke.
        canvas.drawText(text, x, y, exteriorPaint);
        canvas.drawText(text, x, y, interiorPaint);
    }
}
