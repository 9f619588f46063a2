/*
 * Shows the badge as a BadgeDrawable in the target view's overlay and stores it in
 * BadgeViewHolder, so later calls update or remove the same drawable. Showing is posted to the
 * view's queue so it can read the measured size. pendingShows keeps one queued show per view, so a
 * newer show or a dismiss cancels an older one.
 */
package com.lorvavik.badge.strategy

import android.graphics.Rect
import android.view.View
import java.util.WeakHashMap

import com.lorvavik.badge.core.BadgeViewHolder
import com.lorvavik.badge.view.BadgeDrawable

/**
 * 使用Overlay的策略
 */
class ViewOverlayStrategy : BadgeStrategy() {

    /**
     * Weak keys let a discarded view and its pending Runnable be collected.
     */
    private val pendingShows = WeakHashMap<View, Runnable>()

    override fun apply(targetView: View): Boolean {
        return true
    }

    override fun showBadge(targetView: View, text: String, style: Int) {
        // Cancels a show that hasn't run yet, so only the latest text applies.
        pendingShows.remove(targetView)?.let { targetView.removeCallbacks(it) }
        val show = Runnable {
            pendingShows.remove(targetView)
            val badgeDrawable = BadgeViewHolder.getBadgeDrawable(targetView)
            if (badgeDrawable != null) {
                badgeDrawable.setText(text)
            } else {
                // 创建BadgeDrawable
                val drawable = BadgeDrawable(targetView.context, text, style)
                // 设置BadgeDrawable的bounds
                val width = targetView.measuredWidth
                val height = targetView.measuredHeight
                // Bounds are set only when the drawable is created. Later shows change just the
                // text, so the bounds stay at the first measured size.
                drawable.bounds = Rect(0, 0, width, height)
                // targetView.overlay 添加上面创建的 drawable
                targetView.overlay.add(drawable)
                // drawable 保存到 BadgeViewHolder 中
                BadgeViewHolder.saveBadgeDrawable(targetView, drawable)
            }
        }
        pendingShows[targetView] = show
        targetView.post(show)
    }

    override fun dismissBadge(targetView: View) {
        // Cancelling first stops a queued show from adding a badge after this dismiss.
        pendingShows.remove(targetView)?.let { targetView.removeCallbacks(it) }
        val drawable = BadgeViewHolder.getBadgeDrawable(targetView)
        if (drawable != null) {
            targetView.overlay.remove(drawable)
            BadgeViewHolder.removeBadgeDrawable(targetView)
        }
    }
}
