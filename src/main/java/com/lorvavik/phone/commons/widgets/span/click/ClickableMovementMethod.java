/*
 * Routes touch events on a TextView to spans under the finger. Each event's position becomes a
 * text offset through getTouchedOffset. Any TouchableReplacementSpan at that offset gets the raw
 * event. A ClickableReplacementSpan found on ACTION_DOWN is held, dropped if a move leaves it, and
 * clicked on ACTION_UP. Both fields carry state between events, so one instance expects the events
 * of a gesture in order.
 */
package com.lorvavik.phone.commons.widgets.span.click;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * textView中添加可点击的Span和图片文字混排
 */
public class ClickableMovementMethod extends LinkMovementMethod {
    /**
     * Last touchable span that received an event; it is cleared, after a synthetic cancel, only
     * for actions other than down, move and up.
     */
    TouchableReplacementSpan touchableSpan = null;
    /**
     * Span pressed on ACTION_DOWN; only a following ACTION_UP with it still held clicks it.
     */
    private ClickableReplacementSpan clickableSpan = null;

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getActionMasked();
        // 0. 判断触点是否在 Span 上
        TouchableReplacementSpan span = getTouchedSpan(widget, buffer, event);
        if (span != null) {
            span.onTouchEvent(widget, event);
            touchableSpan = span;
        }
        // 1. 手指落点捕获到 Span：保存捕获到的 Span
        if (action == MotionEvent.ACTION_DOWN) {
            ClickableReplacementSpan clickSpan = getClickableSpan(widget, buffer, event);
            if (clickSpan != null) {
                clickSpan.setPressed(true);
                widget.postInvalidate();
                clickableSpan = clickSpan;
            }
        }
        // 2. 手指移动：判断手指下面的 Span 是否是 Action_Down 捕获的 Span，若不是：取消 Action_Down 保存的 Span
        else if (action == MotionEvent.ACTION_MOVE) {
            ClickableReplacementSpan clickSpan = getClickableSpan(widget, buffer, event);
            // Releases the held span when the finger is over no clickable span or over a different
            // one, so dragging from one span onto another clicks neither.
            if (clickableSpan != null && (clickSpan == null || (clickSpan != null && clickSpan != clickableSpan))) {
                clickableSpan.setPressed(false);
                clickableSpan = null;
                widget.postInvalidate();
            }
        }
        // 3. 手指抬起：
        else if (action == MotionEvent.ACTION_UP) {
            if (clickableSpan != null) {
                clickableSpan.onClick(widget);
                clickableSpan.setPressed(false);
                widget.postInvalidate();
                clickableSpan = null;
            }
        }
        // 4. 其他情况：
        else {
            if (touchableSpan != null) {
                // A copy set to ACTION_CANCEL lets the touchable span end its handling without
                // altering the incoming event.
                MotionEvent cancelEvent = MotionEvent.obtain(event);
                cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                touchableSpan.onTouchEvent(widget, cancelEvent);
                touchableSpan = null;
            }
            if (clickableSpan != null) {
                clickableSpan.setPressed(false);
                widget.postInvalidate();
                clickableSpan = null;
            }
        }
        // Every event is reported handled and super is never called, so LinkMovementMethod's own
        // link handling does not run.
        return true;
    }

    private int getTouchedOffset(TextView widget, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        // Turns view coordinates into layout coordinates, e.g. x=50 with total left padding 10 and
        // scrollX 0 gives 40.
        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();

        x += widget.getScrollX();
        y += widget.getScrollY();

        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);
        int off = 0;
        // An IndexOutOfBoundsException leaves the offset at 0, so such touches are matched against
        // spans at the start of the text.
        try {
            off = layout.getOffsetForHorizontal(line, x * 1.0f);
        } catch (IndexOutOfBoundsException exception) {
        }
        return off;
    }

    private TouchableReplacementSpan getTouchedSpan(TextView widget, Spannable buffer, MotionEvent event) {
        int off = getTouchedOffset(widget, event);
        // With equal start and end, getSpans returns the spans covering that offset; when several
        // do, only the first is used.
        TouchableReplacementSpan[] links = buffer.getSpans(off, off, TouchableReplacementSpan.class);
        if (links.length > 0) {
            return links[0];
        } else {
            return null;
        }
    }

    private ClickableReplacementSpan getClickableSpan(TextView widget, Spannable buffer, MotionEvent event) {
        int off = getTouchedOffset(widget, event);
        ClickableReplacementSpan[] links = buffer.getSpans(off, off, ClickableReplacementSpan.class);
        if (links.length > 0) {
            return links[0];
        } else {
            return null;
        }
    }
}
