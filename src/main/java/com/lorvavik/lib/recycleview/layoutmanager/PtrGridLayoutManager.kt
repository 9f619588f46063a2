/*
 * Abstract grid layout manager whose subclasses report a span count for each adapter position.
 */
package com.lorvavik.lib.recycleview.layoutmanager

import android.content.Context
import android.support.v7.widget.GridLayoutManager

abstract class PtrGridLayoutManager(context: Context,spanCount: Int): GridLayoutManager(context,spanCount){
    abstract fun getSpanCount(position: Int): Int
}
