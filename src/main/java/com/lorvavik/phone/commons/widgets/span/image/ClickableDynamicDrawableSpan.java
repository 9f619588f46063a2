package com.lorvavik.phone.commons.widgets.span.image;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import androidx.annotation.IntDef;

import com.lorvavik.phone.commons.widgets.span.click.ClickableReplacementSpan;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 图片互动元素
 */
public abstract class ClickableDynamicDrawableSpan extends ClickableReplacementSpan {
    protected final int mVerticalAlignment;

    /**
     * A constant indicating that the bottom of this span should be aligned
     * with the bottom of the surrounding text, i.e., at the same level as the
     * lowest descender in the text.
     */
    public static final int ALIGN_BOTTOM = 0;

    /**
     * A constant indicating that the bottom of this span should be aligned
     * with the baseline of the surrounding text.
     */
    public static final int ALIGN_BASELINE = 1;

    /**
     * A constant indicating that the vertical center of this span should be aligned
     * with the vertical center of the text.
     */
    public static final int ALIGN_CENTER = 2;

    /**
     * A constant indicating that the top of this span should be aligned
     * with the ascent of the surrounding text.
     */
    public static final int ALIGN_TOP = 3;

    /**
     * Source retention means only lint checks these values. At runtime any int is accepted, and a
     * value outside the four constants makes getIntrinsicRect return an empty rect.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ALIGN_BOTTOM, ALIGN_BASELINE, ALIGN_CENTER, ALIGN_TOP})
    public @interface DrawableAlign {

    }

    public ClickableDynamicDrawableSpan() {
        mVerticalAlignment = ALIGN_BOTTOM;
    }

    protected ClickableDynamicDrawableSpan(@DrawableAlign int verticalAlignment) {
        mVerticalAlignment = verticalAlignment;
    }

    /**
     * Your subclass must implement this method to provide the bitmap
     * to be drawn.  The dimensions of the bitmap must be the same
     * from each call to the next.
     */
    public abstract Drawable getDrawable();

    /**
     * Return the alignment of the span.
     */
    public int getVerticalAlignment() {
        return mVerticalAlignment;
    }

    /**
     * getBounds hands out this same instance, so a caller that mutates it changes the span's size.
     * getSize overwrites it from the drawable's bounds whenever a drawable exists.
     */
    private final Rect bounds = new Rect();

    /**
     * 控件（如背景、图片等）大小，和padding 不一样
     */
    public void setBounds(int left, int top, int right, int bottom) {
        bounds.set(left, top, right, bottom);
    }

    public void setBounds(Rect rect) {
        bounds.set(rect);
    }

    public Rect getBounds() {
        return bounds;
    }

    /**
     * Stored in left, top, right, bottom order, which the getters below rely on.
     */
    private final int[] padding = new int[4];

    public void setPadding(int size) {
        setPadding(size, size, size, size);
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    public int getLeftPadding() {
        return padding[0];
    }

    public int getTopPadding() {
        return padding[1];
    }

    public int getRightPadding() {
        return padding[2];
    }

    public int getBottomPadding() {
        return padding[3];
    }

    /**
     * 获取包含内边距的宽度，需要时重写
     */
    public int getIntrinsicWidth() {
        // For example, 4 + 32 + 4 gives a 40 pixel advance.
        return getLeftPadding() + bounds.width() + getRightPadding();
    }

    /**
     * 获取包含内边距的高度，需要时重写
     */
    public int getIntrinsicHeight() {
        return getTopPadding() + bounds.height() + getBottomPadding();
    }

    /**
     * Returns the width of the span and fills in the metrics. Watch out
     * for clients passing a null FontMetricsInt.
     * 无论使用ReplacementSpan 还是DynamicDrawableSpan 都要继承此方法，作为文本的跨度
     */
    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, FontMetricsInt fm) {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            Rect rect = getBounds();
            Rect d = drawable.getBounds();
            // The drawable's bounds replace anything passed to setBounds, so the measured size
            // always follows the drawable.
            if (!rect.equals(d)) {
                rect.set(d);
            }
            // fm is null when the caller only wants the width. Setting top equal to ascent and
            // bottom equal to descent makes the line box fit the span's rectangle exactly.
            if (fm != null) {
                Rect rect2 = getIntrinsicRect(paint);
                fm.top = rect2.top;
                fm.ascent = rect2.top;
                fm.descent = rect2.bottom;
                fm.bottom = rect2.bottom;
            }
        }
        // With no drawable this still reports the padding plus the last stored bounds width.
        return getIntrinsicWidth();
    }

    /**
     * Computes the span's rectangle relative to the baseline, depending on the vertical alignment.
     */
    protected Rect getIntrinsicRect(Paint paint) {
        // Coordinates are relative to the baseline and negative upward. For example,
        // ALIGN_BASELINE with a height of 40 gives top -40 and bottom 0.
        Rect rect = new Rect();
        FontMetricsInt fm = paint.getFontMetricsInt();
        int bHeight = getBounds().height();
        int fHeight = fm.bottom - fm.top;
        int width = getIntrinsicWidth();
        int height = getIntrinsicHeight();
        int paddingTop = getTopPadding();
        int paddingBottom = getBottomPadding();
        // This is integer division, and the result is negative when the content is taller than the
        // font box. With top -30, bottom 10 and content 20, ay is 10, so the content spans -20 to
        // 0 before padding.
        int ay = (fHeight - bHeight) / 2;
        int verticalAlignment = getVerticalAlignment();
        if (verticalAlignment == ALIGN_TOP) {
            rect.set(0, fm.ascent, width, fm.ascent + height);
        } else if (verticalAlignment == ALIGN_BOTTOM) {
            rect.set(0, -height + fm.descent, width, fm.descent);
        } else if (verticalAlignment == ALIGN_BASELINE) {
            rect.set(0, -height, width, 0);
        } else if (verticalAlignment == ALIGN_CENTER) {
            // Centers the bounds alone, then grows outward by the top and bottom padding instead
            // of centering the padded height.
            rect.set(0, fm.top + ay - paddingTop, width, fm.top + ay + bHeight + paddingBottom);
        }
        return rect;
    }

    /**
     * draw()方法参数中的y是基线的位置
     * text的ascent是负值，descent是正值
     */
    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {

    }

    /**
     * Debug a ImageSpan object.
     */
    private void debugDraw(Canvas canvas, float x, int top, int y, int bottom, Paint paint) {
        int width;
        int height;
        int padding;

        Rect container = getBounds();
        Rect intrinsic = getIntrinsicRect(paint);

        Paint debugPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        debugPaint.setColor(Color.BLUE);
        debugPaint.setStyle(Paint.Style.STROKE);

        // bg
        width = (int) (x + intrinsic.left);
        height = y + intrinsic.top;
        canvas.drawRect(width, height, width + getIntrinsicWidth(), height + getIntrinsicHeight(), debugPaint);

        // padding
        padding = getLeftPadding();
        int paddingTop = getTopPadding();
        int contentL = width + padding;
        int contentT = height + paddingTop;
        canvas.drawRect(contentL, contentT, contentL + container.width(), contentT + container.height(), debugPaint);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setColor(tp.linkColor);
        tp.setUnderlineText(true);
    }

}
