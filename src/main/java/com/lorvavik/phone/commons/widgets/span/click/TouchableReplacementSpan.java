/*
 * Abstract replacement span that receives raw touch events from ClickableMovementMethod, including
 * a synthesized ACTION_CANCEL.
 */
package com.lorvavik.phone.commons.widgets.span.click;

import android.text.style.ReplacementSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * textView中添加可点击的Span和图片文字混排
 */
public abstract class TouchableReplacementSpan extends ReplacementSpan {
    public abstract void onTouchEvent(TextView widget, MotionEvent event);
}
