package com.lorvavik.prepare.magicmirror

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.lorvavik.phone.commons.widgets.Ext

/**
 * Spacing of the two-column resource grid of MagicMirrorSubFragment: 16dp at the outer edges,
 * 8dp between the columns and 12dp under each row.
 */
internal class InitViewItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val left = parent.getChildAdapterPosition(view) % 2 == 0
        outRect.left = Ext.dp2px(if (left) 16 else 4)
        outRect.right = Ext.dp2px(if (left) 4 else 16)
        outRect.bottom = Ext.dp2px(12)
    }
}
