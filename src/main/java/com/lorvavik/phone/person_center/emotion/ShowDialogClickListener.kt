/*
 * Click handler that dismisses the bubble popup when it is showing and otherwise does nothing.
 */
package com.lorvavik.phone.person_center.emotion

import android.view.View
import com.lorvavik.lib.BubblePopupWindow

class ShowDialogClickListener(private val pop: BubblePopupWindow):View.OnClickListener {

    override fun onClick(view: View?) {
        if (pop.popupWindow!!.isShowing) {
            pop.popupWindow?.dismiss()
        }
    }
}
