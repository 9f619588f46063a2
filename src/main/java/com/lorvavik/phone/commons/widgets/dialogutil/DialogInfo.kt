/*
 * Holds the settings that showCommonDialog reads. contentView must be assigned before that call,
 * or reading it throws.
 */
package com.lorvavik.phone.commons.widgets.dialogutil

import android.view.Gravity
import android.view.View
import android.view.WindowManager

class DialogInfo {
    lateinit var contentView: View
    var width: Int = WindowManager.LayoutParams.WRAP_CONTENT
    var height: Int = WindowManager.LayoutParams.WRAP_CONTENT
    var cancelAble: Boolean = true
    var gravity: Int = Gravity.CENTER
    var dim: Boolean = true
    var cancelTouchOutside: Boolean = false
}
