package com.lorvavik.commonbusiness.listeners

import android.view.View
import com.lorvavik.basic.library.widget.setOnClickListenerPreventFast

/**
 * A click listener that ignores taps coming within gap ms of the last accepted one.
 */
fun View.onBlockClick(gap: Int = 500, block: (v: View) -> Unit) = setOnClickListenerPreventFast(gap, block)
