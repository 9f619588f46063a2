/*
 * Shows a custom content view in a PopupWindow placed relative to an anchor view, for subclasses
 * that call setContentView and then showAtAnchorView. On first show the window is built lazily and
 * the content is measured, after any nested ListView is shrunk to fit its rows. The chosen X/Y
 * gravity and offsets are then turned into drop-down offsets from the anchor's bottom-left corner.
 * The anchor, gravities and offsets are kept so updateWHByContentView can later re-measure and
 * reposition, which therefore needs a prior show. An optional caller-owned array receives how far
 * the popup overruns the screen's left and right edges.
 */
package com.lorvavik.lib

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.PopupWindow

import androidx.core.widget.PopupWindowCompat

/**
 * OkPopup's abstract parent class
 */

abstract class OkBasePopup {
    private var mContext: Context? = null
    private var mContentView: View? = null
    private var mAnchorView: View? = null
    //是否外部事件可点击
    private var mFocusAndOutsideEnable = true
    // 设置 xgravity
    @XGravity
    private var mXGravity = XGravity.ALIGN_LEFT
    // 设置 ygravity
    @YGravity
    private var mYGravity = YGravity.BELOW
    // 自定义 x 坐标
    private var mOffsetX = 0
    // 自定义 y 坐标
    private var mOffsetY = 0
    // 动画
    private var mAnimationStyle = android.R.style.Animation_Toast

    /**
     * Last measured content size in pixels, filled by calcPopupWindowWH and read when positioning
     * and when building the touch interceptor.
     */
    private var mWidth = 0
    private var mHeight = 0
    //屏幕边界检测
    private var mCheckBoundsIntArray: IntArray? = null

    /**
     * Created lazily by build on the first show and reused afterwards.
     */
    private var mPopupWindow: PopupWindow? = null

    /**
     * 设置contentView显示
     * @param contentView contentView 视图
     */
    protected fun setContentView(contentView: View) {
        mContentView = contentView
    }

    /**
     * A missing content view throws here, so setContentView must come before the first show.
     * Attributes are applied only here, so later setOutsideEnable calls do not change a window
     * that is already built.
     */
    private fun build() {
        val popupWindow = if (mPopupWindow == null) PopupWindow() else mPopupWindow
        mPopupWindow = popupWindow
        popupWindow?.contentView = mContentView ?: throw IllegalArgumentException("The content view is null")
        //对PopupWindow的一些细节做初始化
        initPopupWindowAttr()
        // An animation style of 0 leaves the window's default animation in place.
        if (mAnimationStyle != 0) {
            mPopupWindow!!.animationStyle = mAnimationStyle
        }
    }

    /**
     * 根据当前ContentView的大小：重新刷新PopupWindow显示大小
     */
    fun updateWHByContentView() {
        calcPopupWindowWH()
        // Throws if called before showAtAnchorView, since the anchor is only stored there.
        updateLocation(mWidth, mHeight, mAnchorView!!, mXGravity, mYGravity, mOffsetX, mOffsetY)
    }

    /**
     * 计算PopupWindow的宽高
     */
    private fun calcPopupWindowWH() {
        checkViewSize(mContentView)
        // measure(0, 0) passes UNSPECIFIED specs, so the content reports its natural size.
        mContentView!!.measure(0, 0)
        mWidth = mContentView!!.measuredWidth
        mHeight = mContentView!!.measuredHeight
        // A positive size, MATCH_PARENT (-1) or WRAP_CONTENT (-2) is used as is; anything else,
        // such as a measured 0, falls back to WRAP_CONTENT.
        mPopupWindow!!.width = if (1 <= mWidth && Int.MAX_VALUE >= mWidth
                || mWidth == -2
                || mWidth == -1
        )
            mWidth
        else
            -2
        mPopupWindow!!.height = if (1 <= mHeight && Int.MAX_VALUE >= mHeight
                || mHeight == -2
                || mHeight == -1
        )
            mHeight
        else
            -2
    }

    //设置外部和焦点是否可点击
    fun setOutsideEnable(touchable: Boolean) {
        mFocusAndOutsideEnable = touchable
    }

    //设置PopupWindow相关属性
    private fun initPopupWindowAttr() {
        mPopupWindow?.apply {
            // With outside touches disabled the window stays focusable so it receives key events,
            // and the BACK key listener on the content view closes it.
            if (!mFocusAndOutsideEnable) {//外部不可点击情况
                isFocusable = true
                isOutsideTouchable = false
                setBackgroundDrawable(null)
                contentView.isFocusable = true
                contentView.isFocusableInTouchMode = true
                contentView.setOnKeyListener { _, keyCode, _ ->
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dismiss()
                        true
                    } else
                        false
                }
                //API 23 及以上拦截外部点击
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) interceptOutsideClickApi23(mWidth, mHeight)
            } else {
                //外部可点击情况
                isFocusable = true
                isOutsideTouchable = true
                // A transparent background together with outside-touchable lets a touch outside
                // dismiss the window.
                setBackgroundDrawable(ColorDrawable(0))
            }
        }
    }

    /**
     * 获取用于定位X的坐标位置
     */
    private fun calculateX(anchor: View, xGravity: Long, popWidth: Int, xOff: Int): Int {
        // Offsets are relative to the anchor's left edge, as showAsDropDown expects; e.g. anchor
        // width 200 and popup width 100 give 50 for CENTER, 100 for ALIGN_RIGHT and -100 for LEFT,
        // each plus xOff. Unknown values leave xOff unchanged.
        var off = xOff
        when (xGravity) {
            XGravity.LEFT -> off -= popWidth
            XGravity.CENTER -> off += anchor.width / 2 - popWidth / 2
            XGravity.RIGHT -> off += anchor.width
            XGravity.ALIGN_LEFT -> off += 0
            XGravity.ALIGN_RIGHT -> off += anchor.width - popWidth
            else -> {
            }
        }
        return off
    }

    /**
     * 获取用于定位Y的坐标位置
     */
    private fun calculateY(anchor: View, yGravity: Long, popHeight: Int, yOff: Int): Int {
        // Offsets are relative to the anchor's bottom edge; with anchor height 50 and popup height
        // 80, ABOVE gives -130, CENTER -65, ALIGN_TOP -50 and ALIGN_BOTTOM -80, each plus yOff,
        // while BELOW keeps yOff.
        var off = yOff
        when (yGravity) {
            YGravity.ABOVE -> off -= anchor.height + popHeight
            YGravity.CENTER -> off -= anchor.height / 2 + popHeight / 2
            YGravity.BELOW -> off += 0
            YGravity.ALIGN_TOP -> off -= anchor.height
            YGravity.ALIGN_BOTTOM -> off -= popHeight
            else -> {
            }
        }
        return off
    }

    /**
     * 显示在某一位置（basic location）
     */
    protected fun showAtAnchorView(
        anchorView: View,
        @XGravity xGravity: Long,
        @YGravity yGravity: Long,
        xOff: Int,
        yOff: Int,
        checkBoundsIntArray: IntArray? = null
    ) {
        // Build before measuring because calcPopupWindowWH writes the window's width and height.
        if (mPopupWindow == null) build()
        calcPopupWindowWH()
        // Stored so updateWHByContentView can repeat this placement with a new size.
        this.mAnchorView = anchorView
        this.mXGravity = xGravity
        this.mYGravity = yGravity
        this.mOffsetX = xOff
        this.mOffsetY = yOff
        mCheckBoundsIntArray = checkBoundsIntArray

        // 计算和显示出的真实位置：定位X坐标和Y坐标，pw显示的X/Y坐标都需要从这里取
        val calculateX = calculateX(anchorView, xGravity, mWidth, xOff)
        val calculateY = calculateY(anchorView, yGravity, mHeight, yOff)

        // Fills the caller's bounds array before showing; the popup is still shown at the computed
        // offsets whatever the overrun.
        calcScreenBounds(anchorView, calculateX, mCheckBoundsIntArray)
        PopupWindowCompat.showAsDropDown(mPopupWindow!!, anchorView, calculateX, calculateY, Gravity.NO_GRAVITY)
    }

    /**
     * 更新PopupWindow显示位置和大小
     */
    private fun updateLocation(width: Int, height: Int, anchor: View, xGravity: Long, yGravity: Long, x: Int, y: Int) {
        val calculateX = calculateX(anchor, xGravity, width, x)
        val calculateY = calculateY(anchor, yGravity, height, y)
        calcScreenBounds(anchor, calculateX, mCheckBoundsIntArray)
        // update moves and resizes the already showing window in place.
        mPopupWindow?.update(anchor, calculateX, calculateY, width, height)
    }

    /**
     * 检查页面内ListView的长度, 去除多余空白
     */
    private fun checkViewSize(view: View?) {
        if (view != null) {
            // Runs before measuring so each nested list's layout size already matches its rows.
            getAllChildViews(view).filterIsInstance<ListView>().forEach(ListView::setListViewBasedOnChildren)
        }
    }

    /**
     * 获取View下所有子View
     */
    private fun getAllChildViews(view: View): List<View> {
        // Pre-order walk: each child is added before its own descendants, and a view that is not a
        // ViewGroup yields an empty list.
        val allChildren = mutableListOf<View>()
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                val child = view.getChildAt(i)
                allChildren.add(child)
                allChildren.addAll(getAllChildViews(child))
            }
        }
        return allChildren
    }

    /**
     *    在点击锚点view时，实时判断popupwindow左右两边是否越界,若越界返回偏移需要调整坐标
     *
     */
    private fun calcScreenBounds(anchorView: View, xOff: Int, checkBoundsIntArray: IntArray?) {
        // A null array or one shorter than two is ignored; otherwise both slots are reset so no
        // stale overrun remains.
        if (checkBoundsIntArray != null && checkBoundsIntArray.size >= 2) {
            checkBoundsIntArray[0] = 0
            checkBoundsIntArray[1] = 0
            val screenWidth = Resources.getSystem().displayMetrics.widthPixels
            val locations = IntArray(2)
            anchorView.getLocationOnScreen(locations)
            // Example: anchor at screen x 20 with xOff -50 gives -30 in slot 0; a left edge of 900
            // with width 300 on a 1080-pixel screen gives 120 in slot 1.
            val leftLocation = xOff + locations[0]
            if (leftLocation < 0) checkBoundsIntArray[0] = leftLocation
            val rightLocation = leftLocation + mPopupWindow!!.width - screenWidth
            if (rightLocation > 0) checkBoundsIntArray[1] = rightLocation
        }
    }

    val popupWindow: PopupWindow?
        get() = mPopupWindow

}
