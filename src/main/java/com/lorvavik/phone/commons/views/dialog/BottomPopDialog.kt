/*
 * Hosts any view as a bottom sheet and slides it up into place. The view is wrapped in a full-size
 * FrameLayout pinned to the bottom and passed to showCommonDialog. After the first layout pass it
 * starts one view-height below its resting place and animates up. Taps on the frame outside the
 * view dismiss the dialog, but only once the slide has finished.
 */
package com.lorvavik.phone.commons.views.dialog

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.lorvavik.basic.library.util.statusBarHeight
import com.lorvavik.basic.library.widget.setOnClickListenerPreventFast
import com.lorvavik.phone.commons.widgets.dialogutil.DialogInfo
import com.lorvavik.phone.commons.widgets.dialogutil.dismiss2
import com.lorvavik.phone.commons.widgets.dialogutil.showCommonDialog

object BottomPopDialog {

    fun show(view: View, activity: Activity): Dialog? {

        // Returns null instead of showing, so callers must handle a null dialog.
        if (activity.isFinishing) {
            return null
        }
        val frameLayout = FrameLayout(view.context)
        frameLayout.layoutParams = ViewGroup.LayoutParams(-1, -1)
        val layoutParams = FrameLayout.LayoutParams(-1, -2)
        layoutParams.gravity = Gravity.BOTTOM
        frameLayout.addView(view, layoutParams)

        val dialogInfo = DialogInfo()
        dialogInfo.width = -1
        // Display height minus statusBarHeight(); e.g. 2000 px minus 60 px gives a 1940 px dialog.
        dialogInfo.height = (view.resources.displayMetrics.heightPixels - statusBarHeight())
        dialogInfo.cancelAble = true
        dialogInfo.contentView = frameLayout
        dialogInfo.gravity = Gravity.BOTTOM

        val dialog = activity.showCommonDialog(dialogInfo)
        val alpha = view.alpha
        // The alpha is zeroed so the view is not seen at its resting place before the post block
        // moves it down; the saved value is restored there.
        view.alpha = 0f
        // This consumes taps on the content so they do not fall through to the frame's dismiss
        // listener.
        view.isClickable = true

        // The post block runs after layout, which is when view.height is known.
        view.post {
            view.translationY = view.height.toFloat()
            view.alpha = alpha
            view.animate().translationY(0f).setDuration(200).start()

            frameLayout.setOnClickListenerPreventFast {
                // 如果已经显示
                if (view.translationY == 0f) {
                    dialog.dismiss2()
                }
            }
        }
        return dialog
    }

}
