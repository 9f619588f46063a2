/*
 * Holds the multi-select list, radio position and last touched position, where -1 means none.
 */
package com.lorvavik.teacher.phone.widgets.library.select

/**
 * 选择结果
 */
class SelectResult {
    val selectList = mutableListOf<Int>()
    var selectPosition = -1
    var currentPosition = -1
}
