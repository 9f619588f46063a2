package com.lorvavik.phone.commons.views.dialog

import android.app.Dialog

/**
 *
 * okay统一弹窗
 */

interface OkayDialogInterface {
    fun showRichText2ButtonDialog(info: RichText2ButtonDialogInfo)

    fun showContentDoubleButtonDialog(info: OkayDoubleButtonDialogInfo)

    /**
     * Only this variant returns the shown Dialog; the other two return nothing.
     */
    fun showDoubleButtonDialog(info: OkayDoubleButtonDialogInfo) : Dialog
}
