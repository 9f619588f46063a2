/*
 * Lays out the title bar's three optional child containers after measurement. The menu is pinned
 * to the right edge and centred vertically. The centre view is centred horizontally unless its
 * right half would reach the menu; in that case it is shifted left so that it ends at the menu's
 * left edge. The navigation container is placed at the left edge and spans the full height. Any
 * container that is not found is skipped.
 */
package com.lorvavik.okaytitlebar.layout

import android.view.View
import android.view.ViewGroup
import com.lorvavik.okaytitlebar.R
import com.lorvavik.okaytitlebar.TitleBar

/**
 * 默认的布局管理器
 */
open class DefaultLayoutManager(target: ViewGroup): TitleBar.LayoutManager(target) {

    /**
     * Uses only measured sizes, so onMeasure must already have run.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val titleBarWidth = this.measuredWidth
        val titleBarHeight = this.measuredHeight
        val navigationContainer: ViewGroup? = this.findViewById(R.id.navigationContainer) as ViewGroup?
        val centerViewContainer: View? = this.findViewById(R.id.titleBarCenterContainer)
        val menuViewContainer: View? = this.findViewById(R.id.titleBarMenuContainer)
        //布局菜单
        menuViewContainer?.layout(titleBarWidth - menuViewContainer.measuredWidth,
            (titleBarHeight - menuViewContainer.measuredHeight) / 2,
            titleBarWidth,
            (titleBarHeight + menuViewContainer.measuredHeight) / 2)

        // Left edge of the menu, or the bar width when there is no menu. Example: width 1080 and
        // menu 200 wide give 880.
        val rightCenterLineX = titleBarWidth - (menuViewContainer?.measuredWidth?:0)
        // Example with width 1080 and a menu starting at 880: a centre view 300 wide gives
        // (1080+300)/2 = 690 < 880, so it is centred at 390..690; one 800 wide gives 940, so it is
        // placed at 80..880.
        if(centerViewContainer != null) {
            //布局中心位置视图
            //如果居中显示不会覆盖菜单，那么居中显示，否则贴着左侧菜单显示布局
            if((titleBarWidth + centerViewContainer.measuredWidth) / 2 < rightCenterLineX) {
                centerViewContainer.layout((titleBarWidth - centerViewContainer.measuredWidth) / 2,
                    (titleBarHeight - centerViewContainer.measuredHeight) / 2,
                    (titleBarWidth + centerViewContainer.measuredWidth) / 2,
                    (titleBarHeight + centerViewContainer.measuredHeight) / 2)
            } else {
                centerViewContainer.layout(rightCenterLineX - centerViewContainer.measuredWidth,
                    (titleBarHeight - centerViewContainer.measuredHeight) / 2,
                    rightCenterLineX,
                    (titleBarHeight + centerViewContainer.measuredHeight) / 2)
            }
        }
        //布局导航区域
        navigationContainer?.layout(0, 0, navigationContainer.measuredWidth, titleBarHeight)
    }
}
