package com.lorvavik.phone.commons.views.dialog

import android.app.Activity
import android.app.Dialog

class RichText2ButtonDialogInfo(activity: Activity) : OkayDialogInfo(activity) {


    var title: String = ""
    var content: String = ""
    var richTextClickable: Boolean = false
    var buttonLeftText: String = ""
    var buttonRighttext: String = ""
    /**
     * Callbacks are null until set; each receives the Dialog so the handler can act on that
     * dialog.
     */
    var onRichTextClick: ((dialog: Dialog, url: String) -> Unit)? = null
    var onLeftClick: ((dialog: Dialog) -> Unit)? = null
    var onRightClick: ((dialog: Dialog) -> Unit)? = null


}
