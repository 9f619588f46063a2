package com.lorvavik.phone.commons.widgets.span.click;

import android.text.style.ReplacementSpan;
import android.view.View;

/**
 * A replacement span that ClickableMovementMethod presses on touch down and clicks on touch up.
 */
public abstract class ClickableReplacementSpan extends ReplacementSpan {
    private boolean pressed;

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    public boolean isPressed() {
        return pressed;
    }

    public abstract void onClick(View widget);
}
