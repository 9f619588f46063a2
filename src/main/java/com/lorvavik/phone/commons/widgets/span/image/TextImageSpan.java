/*
 * Draws a drawable resource inline in text and ignores clicks. Because the constructor is private,
 * the Builder is the way to create one, and it can give the drawable fixed bounds right after
 * creation.
 */
package com.lorvavik.phone.commons.widgets.span.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * An image inside text (an icon before a title), drawn at the size and alignment given to its
 * Builder. Clicking it does nothing.
 */
public class TextImageSpan extends ClickableImageSpan {

    private TextImageSpan(Context context, int resourceId, int verticalAlignment) {
        super(context, resourceId, verticalAlignment);
    }

    @Override
    public void onClick(View widget) {
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        Rect rect = getIntrinsicRect(paint);
        canvas.save();
        // The canvas origin moves to x plus the left padding and to the baseline y shifted by the
        // rect's top and the top padding; the drawable then draws at its own bounds. Save and
        // restore keep this shift from affecting later drawing.
        canvas.translate(x + getLeftPadding(), y + rect.top + getTopPadding());
        drawable.draw(canvas);
        canvas.restore();
    }

    public static class Builder {
        private final Context context;
        private int alignment = ALIGN_BOTTOM;
        private int resourceId;
        /**
         * A value of -1 means no size was given; build then leaves the drawable's bounds as the
         * base class set them.
         */
        private int width = -1;
        private int height = -1;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder alignment(@DrawableAlign int alignment) {
            this.alignment = alignment;
            return this;
        }

        public Builder drawable(int resourceId) {
            this.resourceId = resourceId;
            return this;
        }

        public Builder drawableSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public TextImageSpan build() {
            TextImageSpan span = new TextImageSpan(context, resourceId, alignment);
            Drawable drawable = span.getDrawable();
            // Both sides must be zero or more. For example, drawableSize(48, 48) yields bounds
            // 0,0,48,48, while drawableSize(48, -1) sets nothing.
            if (drawable != null && width >= 0 && height >= 0) {
                drawable.setBounds(0, 0, width, height);
            }
            return span;
        }
    }
}
