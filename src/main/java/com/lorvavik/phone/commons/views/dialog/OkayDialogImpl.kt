/*
 * Implements OkayDialogInterface by building the matching RemindDialog type from each info and
 * calling show. Only showDoubleButtonDialog returns the resulting Dialog to the caller.
 */
package com.lorvavik.phone.commons.views.dialog

import android.app.Dialog

internal class OkayDialogImpl : OkayDialogInterface{
    override fun showRichText2ButtonDialog(info: RichText2ButtonDialogInfo) {
        RemindDialog.CommonRichTextDialog(info).show()
    }

    override fun showDoubleButtonDialog(info: OkayDoubleButtonDialogInfo): Dialog {
       return RemindDialog.TitleTwnBtnDialog(info).show()
    }

    override fun showContentDoubleButtonDialog(info: OkayDoubleButtonDialogInfo) {
        RemindDialog.ContentTwnBtnDialog(info).show()
    }

}
