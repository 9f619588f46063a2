package com.lorvavik.badge.core

import android.view.View
import com.lorvavik.badge.view.BadgeDrawable
import java.util.WeakHashMap

/**
 * Remembers the badge drawable shown on each view, so a later show updates it and a dismiss can
 * remove it. Views are held weakly.
 */
object BadgeViewHolder {

    private val badges = WeakHashMap<View, BadgeDrawable>()

    @JvmStatic
    fun getBadgeDrawable(view: View): BadgeDrawable? = badges[view]

    @JvmStatic
    fun saveBadgeDrawable(view: View, drawable: BadgeDrawable) {
        badges[view] = drawable
    }

    @JvmStatic
    fun removeBadgeDrawable(view: View) {
        badges.remove(view)
    }
}
