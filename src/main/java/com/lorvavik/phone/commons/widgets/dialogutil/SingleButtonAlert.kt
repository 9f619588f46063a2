/*
 * Shows a one-button alert. It inflates the layout, fills in the message and button text, shows it
 * through showCommonDialog and then wires the button to btnClick.
 */
package com.lorvavik.phone.commons.widgets.dialogutil

import android.app.Activity
import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lorvavik.phone.commons.R

object SingleButtonAlert {

    class AlertInfo {
        var content: String = ""
        var btnText: String = ""
        var cancelAble: Boolean = false
        var cancelTouchOutside: Boolean = false
        var btnClick: ((dia: Dialog) -> Unit)? = null
    }

    fun show(activity: Activity, info: AlertInfo) {
        // Any failure while inflating or showing is swallowed, so no dialog and no error appear.
        runCatching {
            val inflate: View = LayoutInflater.from(activity).inflate(
                R.layout.alert_single_button,
                activity.window.decorView as ViewGroup,
                false
            )
            inflate.findViewById<TextView>(R.id.tv).apply {
                text = info.content
            }
            inflate.findViewById<TextView>(R.id.btn).apply {
                text = info.btnText
            }

            val dInfo = DialogInfo().apply {
                contentView = inflate
                // The width is 270/375 of the screen width. For example, 1080 px gives 777.6,
                // which truncates to 777.
                width = (activity.resources.displayMetrics.widthPixels / 375F * 270F).toInt()
                height = ViewGroup.LayoutParams.WRAP_CONTENT

                cancelAble = info.cancelAble
                cancelTouchOutside = info.cancelTouchOutside
            }

            val dialog = activity.showCommonDialog(dInfo)

            // The listener is attached after showing because it needs the returned dialog. Tapping
            // does not dismiss the dialog by itself.
            inflate.findViewById<TextView>(R.id.btn).apply {
                setOnClickListener {
                    info.btnClick?.invoke(dialog)
                }
            }
        }
    }
}
