/*
 * An AppCompatEditText that adds no behavior of its own and only implements IEditText, so it can
 * be used wherever that type is expected; each constructor passes its arguments straight to the
 * superclass.
 */
package com.lorvavik.teacher.phone.widgets.library.editlayout;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class DefaultEditText extends AppCompatEditText implements IEditText {
    public DefaultEditText(Context context) {
        super(context);
    }

    public DefaultEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DefaultEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
