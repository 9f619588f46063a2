/*
 * Reserves strokeWidth pixels below each item but the last in getItemOffsets and paints that gap
 * in onDraw, both using isLast so spacing and drawing agree; setter changes show on the next
 * layout or draw.
 */
package com.lorvavik.phone.commons.widgets.divider;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A divider of strokeWidth pixels in colorDrawable under every item of a vertical list except
 * the last, inset by divideHorizontalPadding on the left and right.
 */
public class RecycleViewItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int colorDrawable;
    private int strokeWidth = 1;
    private int divideHorizontalPadding;

    public int getColorDrawable() {
        return colorDrawable;
    }

    /**
     * The paint's colour is set only here, so the divider keeps Paint's default colour until this
     * is called.
     */
    public void setColorDrawable(int colorDrawable) {
        this.colorDrawable = colorDrawable;
        paint.setColor(colorDrawable);
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public int getDivideHorizontalPadding() {
        return divideHorizontalPadding;
    }

    public void setDivideHorizontalPadding(int divideHorizontalPadding) {
        this.divideHorizontalPadding = divideHorizontalPadding;
    }

    private boolean isLast(View view, RecyclerView parent) {
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        int position = parent.getChildAdapterPosition(view);
        // Items with no adapter or no adapter position, such as ones being removed, count as last
        // and get no divider; with 10 items only position 9 is last.
        return adapter == null || position == RecyclerView.NO_POSITION || position == adapter.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, isLast(view, parent) ? 0 : strokeWidth);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The divider spans the list's inner width minus the inset on each side, e.g. width 1080,
        // no padding and inset 32 draws from 32 to 1048.
        int left = parent.getPaddingLeft() + divideHorizontalPadding;
        int right = parent.getWidth() - parent.getPaddingRight() - divideHorizontalPadding;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent)) {
                continue;
            }
            // Starts below the child's bottom margin, which is where the reserved gap begins.
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
            c.drawRect(left, top, right, top + strokeWidth, paint);
        }
    }
}
