/*
 * Adds a choice mode and a position to a child's layout params. selectMode reads the mode back,
 * and initSelectMode fills it from XML.
 */
package com.lorvavik.teacher.phone.widgets.library.select

import android.content.Context
import android.util.AttributeSet
import com.lorvavik.teacher.phone.widgets.library.R

/**
 * 带选择模式的布局参数
 */
interface SelectLayoutParams {

    var choiceMode: Int

    var position: Int

    val selectMode: Int
        get() = choiceMode

    /**
     * 初始化选择类型
     */
    fun initSelectMode(c: Context, attrs: AttributeSet) {
        // Reads layout_choiceMode and falls back to RADIO when the attribute is absent.
        val typedArray = c.obtainStyledAttributes(attrs, intArrayOf(R.attr.layout_choiceMode))
        choiceMode = typedArray.getInt(0, SelectHelper.RADIO)
        typedArray.recycle()
    }

}
