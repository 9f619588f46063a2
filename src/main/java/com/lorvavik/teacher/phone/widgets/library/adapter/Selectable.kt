/*
 * A callback that tells a holder at a given position whether it is now selected.
 */
package com.lorvavik.teacher.phone.widgets.library.adapter

import androidx.recyclerview.widget.RecyclerView

interface Selectable<in VH : RecyclerView.ViewHolder> {
    fun onSelectItem(holder: VH, position: Int, selected: Boolean)
}
