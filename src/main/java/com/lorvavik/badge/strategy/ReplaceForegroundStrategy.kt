/*
 * Shows the badge by setting the view's foreground to the layered drawable built by the parent
 * class. Dismissing sets the badge layer's alpha to 0 inside that same foreground.
 */
package com.lorvavik.badge.strategy

import android.os.Build
import android.util.Log
import android.view.View

import com.lorvavik.badge.DEBUG

@Deprecated(message = "由于存在Overlay的更好策略，所以废弃此策略")
class ReplaceForegroundStrategy : ReplaceDrawableStrategy() {

    override fun apply(targetView: View): Boolean {
        // Views only take a foreground from API 23 (M), so older devices report that this strategy
        // can't be applied.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
    }

    override fun showBadge(targetView: View, text: String, style: Int) {
        if (DEBUG) {
            Log.d("OkayBadge", "${this@ReplaceForegroundStrategy::class.java.simpleName}应用显示策略：ReplaceForegroundStrategy")
        }
        // 如果原来是 LayerDrawable，则把旧 LayerDrawable 每一层的BadgeDrawable找出来，按照一定规格初始化，设置
        // 如果原来没有 LayerDrawable，则按照一定格式创建LayerDrawable，然后再将BadgeDrawable添加进去。
        val context = targetView.context
        targetView.foreground = replaceDrawable(context, targetView.foreground, text, style = style)
    }

    override fun dismissBadge(targetView: View) {
        dismissBadgeDrawable(targetView.foreground)
    }
}
