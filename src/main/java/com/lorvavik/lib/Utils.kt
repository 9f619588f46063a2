/*
 * Extension helpers for the popup: a touch interceptor that swallows touches outside a given area,
 * and a resizer that pins a ListView's layout size to the measured total of its rows.
 */
package com.lorvavik.lib

import android.util.Log
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.ListAdapter
import android.widget.ListView
import android.widget.PopupWindow

const val DEBUG = true

private inline fun <reified T : Any> T.debugLog(msg: String) {
    if (DEBUG) {
        Log.e(this::class.java.simpleName, msg)
    }
}

/**
 * Coordinates are relative to the popup window, so the kept area is 0..width-1 by 0..height-1;
 * returning true consumes the event, e.g. with width 300 a down at x 300 is swallowed.
 */
fun PopupWindow.interceptOutsideClickApi23(width: Int, height: Int) = this.setTouchInterceptor { _, event ->
    val x = event.x.toInt()
    val y = event.y.toInt()
    when {
        //点击区域不在控件内
        event.action == MotionEvent.ACTION_DOWN && (x < 0 || x >= width || y < 0 || y >= height) -> true
        event.action == MotionEvent.ACTION_OUTSIDE -> true
        else -> {
            false
        }
    }
}

fun ListView.setListViewBasedOnChildren() {
    // Lists without an adapter are left unchanged.
    val listAdapter = this.adapter as ListAdapter? ?: return
    val listItems = (0 until listAdapter.count)
        .map { listAdapter.getView(it, null, this) }
        .onEach { it.measure(0, 0) }
    val totalHeight = listItems.sumOf { it.measuredHeight }
    val maxWidth = listItems.fold(0) { acc, item -> maxOf(acc, item.measuredWidth) }
    val params = this.layoutParams ?: ViewGroup.LayoutParams(0, 0)
    //加上各项之间分割线的高度
    params.height = totalHeight + dividerHeight * maxOf(listAdapter.count - 1, 0)
    params.width = maxWidth
    this.layoutParams = params
}
