/*
 * Lets other code draw onto this view. Each callback added through addCallback runs on every draw
 * pass, in the order it was added, after the view's own drawing.
 */
package com.lorvavik.phone.ocr.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** A transparent view over the preview on which its callbacks draw (the tracked stars). */
public class OverlayView extends View {
    /**
     * Callbacks stay for the view's lifetime, because this class offers no way to remove one.
     */
    private final List<DrawCallback> callbacks = new ArrayList<>();

    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addCallback(DrawCallback callback) {
        callbacks.add(callback);
    }

    @Override
    public synchronized void draw(Canvas canvas) {
        super.draw(canvas);
        for (DrawCallback callback : callbacks) {
            callback.drawCallback(canvas);
        }
    }

    public interface DrawCallback {
        void drawCallback(Canvas canvas);
    }
}
