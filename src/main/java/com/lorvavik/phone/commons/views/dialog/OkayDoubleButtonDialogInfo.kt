/*
 * Holds what a two-button dialog shows; each property has a private setter, and the explicit set
 * methods below are how callers fill it.
 */
package com.lorvavik.phone.commons.views.dialog

import android.app.Activity
import android.app.Dialog
import com.lorvavik.phone.commons.widgets.span.textspan.TextSpanEntity

/**
 * Texts, spans and callbacks of a dialog with two buttons, set through the setters and read by
 * RemindDialog.
 */
class OkayDoubleButtonDialogInfo(activity: Activity) : OkayDialogInfo(activity) {

    /**
     * Texts default to empty strings, so an unset title, content or button label reads as ""
     * rather than null.
     */
    var title: String = ""
        private set
    var content: String = ""
        private set
    var buttonTextLeft: String = ""
        private set
    var buttonTextRight: String = ""
        private set
    /**
     * Null until setTextSpans is called.
     */
    var textSpans: List<TextSpanEntity>? = null
        private set
    /**
     * Receives the href of the tapped span, which may itself be null; the callback as a whole is
     * null until one is set.
     */
    var onSpanTextClick: ((href: String?) -> Unit)? = null
        private set
    /**
     * Both button callbacks are handed the Dialog and stay null until set.
     */
    var onLeftClick: ((dialog: Dialog) -> Unit)? = null
        private set
    var onRightClick: ((dialog: Dialog) -> Unit)? = null
        private set

    fun setTitle(title: String) { this.title = title }

    fun setContent(content: String) { this.content = content }

    fun setButtonTextLeft(buttonTextLeft: String) { this.buttonTextLeft = buttonTextLeft }

    fun setButtonTextRight(buttonTextRight: String) { this.buttonTextRight = buttonTextRight }

    fun setTextSpans(textSpans: List<TextSpanEntity>?) { this.textSpans = textSpans }

    fun setOnSpanTextClick(onSpanTextClickListener: ((href: String?) -> Unit)?) { onSpanTextClick = onSpanTextClickListener }

    fun setOnLeftClick(onLeftClickListener: ((dialog: Dialog) -> Unit)?) { onLeftClick = onLeftClickListener }

    fun setOnRightClick(onRightClickListener: ((dialog: Dialog) -> Unit)?) { onRightClick = onRightClickListener }
}
