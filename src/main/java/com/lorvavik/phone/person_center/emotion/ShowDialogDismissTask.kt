/*
 * Runnable that dismisses the bubble popup window when one exists.
 */
package com.lorvavik.phone.person_center.emotion

import com.lorvavik.lib.BubblePopupWindow

class ShowDialogDismissTask(private val pop: BubblePopupWindow):Runnable {
    override fun run() {
        pop.popupWindow?.dismiss()
    }
}
