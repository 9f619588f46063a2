/*
 * Contract for the three okay dialog kinds. Only showDoubleButtonDialog returns the shown Dialog,
 * so callers can keep and dismiss it.
 */
package com.lorvavik.phone.commons.views.dialog

import android.app.Dialog

/**
 *
 * okay统一弹窗
 */

interface OkayDialogInterface {
    fun showRichText2ButtonDialog(twoButtonDialogInfo: RichText2ButtonDialogInfo)

    fun showContentDoubleButtonDialog(doubleButtonInfo: OkayDoubleButtonDialogInfo)

    fun showDoubleButtonDialog(doubleButtonInfo: OkayDoubleButtonDialogInfo) : Dialog
}
