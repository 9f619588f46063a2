/*
 * Click callback carrying the parent, the clicked view, its position and a flag for user origin.
 */
package com.lorvavik.teacher.phone.widgets.library.select.listener

import android.view.View
import android.view.ViewGroup

interface OnSelectItemClickedListener {
    fun onItemClick(parent: ViewGroup, v: View, position: Int, fromUser: Boolean)
}
