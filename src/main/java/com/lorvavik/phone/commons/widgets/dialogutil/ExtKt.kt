/*
 * Dialog helpers: showCommonDialog turns a DialogInfo into a shown AlertDialog, isDebugApp checks
 * whether the application held by Ext is debuggable, and dismiss2 dismisses a dialog without
 * letting an exception escape.
 */
package com.lorvavik.phone.commons.widgets.dialogutil

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import com.lorvavik.phone.commons.R
import com.lorvavik.phone.commons.widgets.Ext

public fun Activity.showCommonDialog(info: DialogInfo) : Dialog {
    val alertDialog = AlertDialog.Builder(this, if (info.dim) { R.style.DialogDimEnable } else { R.style.DialogDimDisable })
        .setCancelable(info.cancelAble)
        .create()

    alertDialog.apply {
        setCancelable(info.cancelAble)
        setCanceledOnTouchOutside(info.cancelTouchOutside)
        show()
        window?.attributes?.width = info.width
        window?.attributes?.height = info.height
        // Assigning the attributes object back applies the width and height changes to the window.
        window?.attributes = window?.attributes
        if (info.dim) {
            window?.attributes?.dimAmount = 0.4f
        }

        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setGravity(info.gravity)

        setContentView(info.contentView)
    }
    return alertDialog
}


fun isDebugApp(): Boolean {
    return try {
        val info = Ext.application.packageManager.getApplicationInfo(
            Ext.application.packageName,
            0
        )
        // A nonzero result from masking the flags with FLAG_DEBUGGABLE means the debuggable bit is
        // set. A missing package returns false.
        info != null && 0 != info.flags and ApplicationInfo.FLAG_DEBUGGABLE
    } catch (ignored: PackageManager.NameNotFoundException) {
        false
    }
}

/**
 * runCatching catches and drops any exception that dismiss() throws.
 */
public inline fun Dialog.dismiss2() {
    runCatching {
        dismiss()
    }
}
