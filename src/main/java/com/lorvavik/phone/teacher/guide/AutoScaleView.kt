/*
 * Lays out a registered set of child views as one centered rectangle with a 3.18 by 2.99 aspect
 * ratio. The rectangle is sized to fit after fixed side margins and shifted upward. The views list
 * is the source of truth: every layout change removes and re-adds its entries with the size and
 * translation computed in onSizeChanged.
 */
package com.lorvavik.phone.teacher.guide

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * 自动缩放控件，按宽 3.18、高 2.99 的比例适配图片
 */
class AutoScaleView : FrameLayout {
    private var baseWidth = IMAGE_WIDTH
    private var baseHeight = IMAGE_HEIGHT
    private var finalMidRectWidth = 0f
    private var finalMidRectHeight = 0f
    private var finalMidRectStartX = 0f
    private var finalMidRectStartY = 0f
    /**
     * Margins apply on each side: 28dp horizontally and 174dp vertically.
     */
    private val shadeMinWidth = ComomUtils.dip2px(28)
    private val shadeMinHeight = ComomUtils.dip2px(174)
    /**
     * A negative offset moves the rectangle up. At density 3 this is -191px, because toInt
     * truncates toward zero.
     */
    private var midRectOffsetY = ComomUtils.dip2px(-64)
    private val views = mutableListOf<View>()

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    /**
     * Re-attaching is posted so it runs after pending layout. removeAllViews also drops any child
     * that is not in views.
     */
    fun addViews(vararg child: View) {
        views.addAll(child)
        post {
            removeAllViews()
            attachViews()
        }
    }

    fun removeViews(vararg child: View) {
        views.removeAll(child)
        removeAllViews();
        attachViews()
    }

    private fun detachViews() {
        views.forEach { removeView(it) }
    }

    /**
     * Before the first onSizeChanged the rectangle fields are 0, so children get zero size at the
     * origin.
     */
    private fun attachViews() {
        views.forEach {
            addView(it)
            val params = it.layoutParams
            params.width = finalMidRectWidth.toInt()
            params.height = finalMidRectHeight.toInt()
            it.layoutParams = params
            it.translationX = finalMidRectStartX
            it.translationY = finalMidRectStartY
        }
    }

    override fun addView(child: View) {
        super.addView(child)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        detachViews();
        super.onSizeChanged(w, h, oldw, oldh)
        //宽度与轮廓的占比之和：子默认两边各 28dp
        //宽度占比和
        val ratioWidthSum = (w - (w - shadeMinWidth * 2) % baseWidth - shadeMinWidth * 2).toFloat()
        val ratioHeightSum =
            (h - (h - shadeMinHeight * 2) % baseHeight - shadeMinHeight * 2).toFloat()
        // The smaller axis wins. With h=1920, the height allows 292 units, so scale is 286, the
        // rectangle is about 910x856, and startX is about 85.5.
        val scale = Math.min(ratioWidthSum / baseWidth, ratioHeightSum / baseHeight)
        finalMidRectWidth = baseWidth * scale + 0.5f
        finalMidRectHeight = baseHeight * scale + 0.5f
        finalMidRectStartX = (w - finalMidRectWidth) / 2 + 0.5f
        finalMidRectStartY = (h - finalMidRectHeight) / 2 + 0.5f + midRectOffsetY
        attachViews()
    }


    companion object {
        private const val IMAGE_WIDTH = 3.18f
        private const val IMAGE_HEIGHT = 2.99f
        private const val MIN_HORIZONTAL_MARGIN = 56
        private const val MIN_VERTICAL_MARGIN = 348
        private const val MIN_TOP_MARGIN = 110
        private const val MIN_BOTTOM_MARGIN = 238
    }
}
