/*
 * Shows and dismisses a badge on a view through the first strategy in a fixed list whose apply
 * accepts that view, and throws IllegalArgumentException when none does. Badge text is also stored
 * by action in one shared LiveData that callers can read or observe. Showing and dismissing walk
 * the same list, so both use the same strategy while its apply result for the view stays the same.
 */
package com.lorvavik.badge

import android.view.View
import androidx.lifecycle.LifecycleOwner
import com.lorvavik.badge.core.AllBadgeLiveData
import com.lorvavik.badge.core.Badge
import com.lorvavik.badge.strategy.BadgeStrategy
import com.lorvavik.badge.strategy.ReplaceForegroundStrategy
import com.lorvavik.badge.strategy.ReplaceImageSrcStrategy
import com.lorvavik.badge.strategy.ReplaceTargetParentStrategy
import com.lorvavik.badge.strategy.ViewOverlayStrategy

object OkayBadge {

    /**
     * Order sets priority: when several strategies accept one view, the earlier entry wins.
     */
    private val LIST_STRATEGY by lazy {
        arrayListOf<BadgeStrategy>(
            ViewOverlayStrategy(),
            ReplaceForegroundStrategy(),
            ReplaceImageSrcStrategy(),
            ReplaceTargetParentStrategy()
        )
    }

    @JvmStatic
    @Throws(IllegalArgumentException::class)
    fun showBadge(targetView: View, text: String, style: Int = 0) {
        for (strategy in LIST_STRATEGY) {
            if (strategy.apply(targetView)) {
                strategy.showBadge(targetView, text, style)
                return
            }
        }

        throw IllegalArgumentException("This target view do not have parent,please check")
    }

    @JvmStatic
    @Throws(IllegalArgumentException::class)
    fun dismissBadge(targetView: View) {
        for (strategy in LIST_STRATEGY) {
            if (strategy.apply(targetView)) {
                strategy.dismissBadge(targetView)
                return
            }
        }

        throw IllegalArgumentException("This target view do not have parent,please check")
    }

    @JvmStatic
    fun modifyBadge(badgeAction: String, text: String?) {
        // Replaces the whole Badge for this action, and null text makes the view-bound listeners
        // below dismiss it.
        AllBadgeLiveData.get().modifyBadge(badgeAction, Badge(badgeAction, text))
    }

    @JvmStatic
    fun getBadgeByAction(action: String): Badge? {
        return AllBadgeLiveData.get().value?.getBadge(action)
    }

    @JvmStatic
    fun registerChangeListener(
        lifecycleOwner: LifecycleOwner,
        action: String,
        onBadgeChangeListener: ((badge: Badge) -> Unit)
    ) {
        AllBadgeLiveData.get().observeByAction(lifecycleOwner, action, onBadgeChangeListener)
    }

    @JvmStatic
    fun registerChangeListener(
        lifecycleOwner: LifecycleOwner,
        action: String,
        targetView: View,
        style: Int = 0
    ) {
        // Non-null text shows the badge and null text dismisses it; either call throws if no
        // strategy accepts the view.
        registerChangeListener(lifecycleOwner, action, { badge ->
            if (badge.text != null) {
                showBadge(targetView, badge.text!!, style)
            } else {
                dismissBadge(targetView)
            }
        })
    }
}
