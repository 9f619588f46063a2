/*
 * Forwards badge show and dismiss calls to OkayBadge, using the TeacherPhoneBadge style unless the
 * caller passes another.
 */
package com.lorvavik.phone.commons.widgets.badge

import android.view.View
import com.lorvavik.badge.OkayBadge
import com.lorvavik.phone.commons.R

object TeacherBadge {
    public inline fun showBadge(targetView: View, text: String, style: Int = R.style.TeacherPhoneBadge) {
        OkayBadge.showBadge(targetView, text,style)
    }

    public inline fun dismissBadge(targetView: View) {
        OkayBadge.dismissBadge(targetView)
    }
}
