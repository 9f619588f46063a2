package com.lorvavik.teacher.phone.widgets.library.editlayout;

import android.text.Editable;

/**
 * The text field an edit layout works with.
 */
public interface IEditText {

    Editable getText();

    void setText(CharSequence text);
}
