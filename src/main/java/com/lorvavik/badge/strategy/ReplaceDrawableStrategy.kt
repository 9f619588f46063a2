/*
 * Builds a LayerDrawable that keeps a view's existing drawable and adds one BadgeDrawable layer on
 * top of it. Subclasses then install the result on the view. replaceDrawable handles three cases:
 * no drawable, a LayerDrawable, or any other drawable. It then finds the badge layer again, makes
 * it opaque and sets its text. dismissBadgeDrawable hides the badge by setting its alpha to 0
 * instead of removing the layer, so a later show reuses that layer.
 */
package com.lorvavik.badge.strategy

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable

import com.lorvavik.badge.view.BadgeDrawable

/**
 * 它会原来的drawable进行修改，添加上 [BadgeDrawable] 使得总的来说，显示的效果跟原来的drawable一样，
 *  但是多了角标展示的效果。
 *  这里意味着使用者的drawable会发生变化，这也是他使用者需要注意的。
 */
@Deprecated(message = "由于存在Overlay的更好策略，所以废弃此策略")
abstract class ReplaceDrawableStrategy : BadgeStrategy() {

    protected fun replaceDrawable(context: Context, originDrawable: Drawable?, text: String, style: Int): LayerDrawable {
        val newLayerDrawable = if (originDrawable == null) {
            // 没有drawable，则直接将BadgeDrawable作为drawable
            LayerDrawable(arrayOf<Drawable?>(BadgeDrawable(context, style = style)))
        } else if (originDrawable is LayerDrawable) {
            // 原来已经有drawable并且是LayerDrawable类型，
            // 若其中还没有BadgeDrawable，则创建包含原drawable和BadgeDrawable的新LayerDrawable
            val failDiff = originDrawable
            val badgeDrawableIndex = getBadgeDrawableIndexFromLayerDrawable(failDiff)
            // A LayerDrawable that already holds a badge is returned as it is, so repeated shows
            // don't stack new layers. One without a badge is wrapped whole as the bottom layer of
            // a new LayerDrawable.
            if (badgeDrawableIndex == null) {
                LayerDrawable(arrayOf(originDrawable, BadgeDrawable(context, style = style)))
            } else {
                // 如果之前有BadgeDrawable进行应用style
                val badgeDrawable = failDiff.getDrawable(badgeDrawableIndex) as BadgeDrawable
                badgeDrawable.applyCustomStyle(context, style)
                failDiff
            }
        } else {
            // 原来已经有drawable但是不是LayerDrawable类型，则进行替换
            LayerDrawable(arrayOf(originDrawable, BadgeDrawable(context, style = style)))
        }

        // 恢复BadgeDrawable的显示并且setText
        val index = getBadgeDrawableIndexFromLayerDrawable(newLayerDrawable)
        // Looking the index up again covers all three cases: 0 for a null origin, 1 for a wrapped
        // origin, or wherever it was found. Alpha 255 undoes an earlier dismiss.
        if (index != null) {
            val badgeDrawable = newLayerDrawable.getDrawable(index) as BadgeDrawable
            badgeDrawable.alpha = 255
            badgeDrawable.setText(text)
        }

        return newLayerDrawable
    }

    private fun getBadgeDrawableIndexFromLayerDrawable(layerDrawable: LayerDrawable): Int? {
        val count = layerDrawable.numberOfLayers
        // Only the first BadgeDrawable found counts. Null means no layer holds one, including for
        // an empty LayerDrawable.
        for (i in 0 until count) {
            val layerDrawableItem = layerDrawable.getDrawable(i)
            if (layerDrawableItem is BadgeDrawable) {
                return i
            }
        }
        return null
    }

    /**
     * 窥探drawable，如果其中有LayerDrawable，并且里面包含了BadgeDrawable，则将BadgeDrawable的透明度设置0
     */
    protected fun dismissBadgeDrawable(drawable: Drawable?) {
        if (drawable != null) {
            // 只有LayerDrawable中才可能包含BadgeDrawable，找到后将其隐藏
            if (drawable is LayerDrawable) {
                val index = getBadgeDrawableIndexFromLayerDrawable(drawable)
                if (index != null) {
                    drawable.getDrawable(index).alpha = 0
                }
            }
        }
    }
}
