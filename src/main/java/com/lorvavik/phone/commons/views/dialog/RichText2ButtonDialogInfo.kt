/*
 * Holds the title, content text, a rich-text clickable flag, two button labels and three optional
 * callbacks for a two-button dialog, building on OkayDialogInfo for the given activity. Each
 * property has a private setter, so values change only through the set methods, and it keeps empty
 * strings, false or null until those are called.
 */
package com.lorvavik.phone.commons.views.dialog

import android.app.Activity
import android.app.Dialog

class RichText2ButtonDialogInfo(activity: Activity) : OkayDialogInfo(activity) {


    var title: String = ""
        private set
    var content: String = ""
        private set
    var richTextClickable: Boolean = false
        private set
    var buttonLeftText: String = ""
        private set
    var buttonRighttext: String = ""
        private set
    /**
     * Gets the dialog and a url that may be null.
     */
    var onRichTextClick: ((dialog: Dialog, url: String?) -> Unit)? = null
        private set
    var onLeftClick: ((dialog: Dialog) -> Unit)? = null
        private set
    var onRightClick: ((dialog: Dialog) -> Unit)? = null
        private set

    /**
     * These setters return Unit, so calls cannot be chained, and each one overwrites its property.
     */
    fun setTitle(title: String) { this.title = title }
    fun setContent(content: String) { this.content = content }
    fun setRichTextClickable(richTextClickable: Boolean) { this.richTextClickable = richTextClickable }
    fun setButtonLeftText(leftText: String) { buttonLeftText = leftText }
    fun setButtonRighttext(rightText: String) { buttonRighttext = rightText }
    fun setOnRichTextClick(onRichTextClickListener: ((dialog: Dialog, url: String?) -> Unit)?) { onRichTextClick = onRichTextClickListener }
    fun setOnLeftClick(onLeftClickListener: ((dialog: Dialog) -> Unit)?) { onLeftClick = onLeftClickListener }
    fun setOnRightClick(onRightClickListener: ((dialog: Dialog) -> Unit)?) { onRightClick = onRightClickListener }


}
