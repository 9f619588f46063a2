/*
 * Draws the badge on the foreground of the target's parent FrameLayout. If the parent isn't a
 * FrameLayout, replaceParent first wraps the target in a new FrameLayout. The wrapper takes the
 * target's index, size and id in the old parent, and later shows find it directly.
 */
package com.lorvavik.badge.strategy

import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.lorvavik.badge.DEBUG

/**
 * 替换角标目标View的ViewParent
 */
@Deprecated(message = "由于存在Overlay的更好策略，所以废弃此策略")
class ReplaceTargetParentStrategy : ReplaceDrawableStrategy() {
    override fun apply(targetView: View): Boolean {
        // showBadge depends on this check, because replaceParent casts the parent to ViewGroup.
        return targetView.parent != null && targetView.parent is ViewGroup
    }

    override fun showBadge(targetView: View, text: String, style: Int) {
        val parent: FrameLayout
        if (targetView.parent is FrameLayout) {
            parent = targetView.parent as FrameLayout
        } else {
            replaceParent(targetView)
            parent = targetView.parent as FrameLayout
        }
        val context = targetView.context
        parent.foreground = replaceDrawable(context, parent.foreground, text, style = style)

        if (DEBUG) {
            Log.d("OkayBadge", "${this@ReplaceTargetParentStrategy::class.java.simpleName}应用显示策略：ReplaceTargetParentStrategy")
        }
    }

    override fun dismissBadge(targetView: View) {
        // showBadge always leaves the target inside a FrameLayout, so any other parent means there
        // is nothing to hide.
        val realParent: FrameLayout = if (targetView.parent is FrameLayout) {
            targetView.parent as FrameLayout
        } else return

        dismissBadgeDrawable(realParent.foreground)
    }

    /**
     * 替换开发者设置好界面角标的目标控件的ViewParent，
     * 使得角标可以在正确展示预期的情况，不被父布局遮挡。
     *
     * 如果apk没有重新布局相关需求可以使用这个方案
     */
    private fun replaceParent(targetView: View) {
        val viewParent = targetView.parent as ViewGroup

        // 如果 targetView.getParent() 存在，则需要先将targetView从其Parent中移除
        // 但是保留targetView原来的位置和布局规则layoutParams
        val targetViewIndex = viewParent.indexOfChild(targetView)

        // 设置targetView的布局规则
        val groupLayoutParams = targetView.layoutParams
        // The current laid-out size is written into the old layout params, fixing the wrapper's
        // width and height. Before layout both values are 0.
        groupLayoutParams.width = targetView.width
        groupLayoutParams.height = targetView.height

        viewParent.removeView(targetView)

        // 重新创建 FrameLayout 作为原来targetView的父View
        val newParent = FrameLayout(targetView.context)
        newParent.clipChildren = false
        // 新的父View接管targetView的id
        newParent.id = targetView.id
        // The target gives up its id, so lookups by that id now find the wrapper.
        targetView.id = -1

        // 将新的Parent放在原来的targetView的位置
        viewParent.addView(newParent, targetViewIndex, groupLayoutParams)

        // 原来的targetView需要按照原来的规则放到新创建的父布局
        newParent.addView(targetView,
            FrameLayout.LayoutParams(targetView.width, targetView.height))
    }
}
