/*
 * Lays out menu views in a horizontal row, aligned right and centered vertically, and reports each
 * click to one listener along with the clicked view's position among the children. Each added view
 * gets its own copy of the stored selector drawable as its background. Changing the selector later
 * restyles every child already in the row. The listener is read only when a click happens, so it
 * can be set before or after the views are added.
 */
package com.lorvavik.okaytitlebar

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout

import com.lorvavik.okaytitlebar.listener.OnMenuItemClickListener

class MenuLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private var menuItemClickListener: OnMenuItemClickListener? = null
    private var menuItemSelector: Drawable? = null

    init {
        id = R.id.titleBarMenuContainer
        orientation = HORIZONTAL
        gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
    }

    fun setMenuItemSelector(drawable: Drawable?) {
        menuItemSelector = drawable
        updateMenuItemSelector(menuItemSelector)
    }

    fun addMenuItem(view: View) {
        // Giving each view its own copy of the selector means that pressing one item does not make
        // the other items look pressed.
        menuItemSelector?.let { view.background = newSelector(it) }
        view.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                // The index is the view's position when it is clicked, not when it was added, so
                // the third child reports 2 until an earlier child is removed.
                val index = indexOfChild(v)
                menuItemClickListener?.onItemClick(v, index)
            }
        })
        // Margin params are rebuilt as this layout's LayoutParams so the margins are kept; a view
        // with other params or none is added with default params.
        view.layoutParams?.let {
            if (it is MarginLayoutParams) addView(view, LayoutParams(it)) else addView(view)
        } ?: addView(view)
    }

    fun addMenuButton(view: View) {
        menuItemSelector?.let { view.background = newSelector(it) }
        view.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                val index = indexOfChild(v)
                menuItemClickListener?.onItemClick(v, index)
            }
        })
        view.layoutParams?.let {
            if (it is MarginLayoutParams) addView(view, LayoutParams(it)) else addView(view)
        } ?: addView(view)
    }

    private fun updateMenuItemSelector(menuItemSelector: Drawable?) {
        // A null selector leaves existing backgrounds as they are and does not clear them.
        if (menuItemSelector != null) {
            val count = childCount
            for (i in 0 until count) {
                val view = getChildAt(i)
                menuItemSelector?.let { view.background = newSelector(it) }
            }

        }
    }

    /**
     * A new drawable made from the constant state, then mutated, keeps its own state; a drawable
     * without a constant state is returned as is and so is shared.
     */
    private fun newSelector(drawable: Drawable): Drawable =
        drawable.constantState?.newDrawable(resources)?.mutate() ?: drawable

    fun setOnMenuItemClickListener(listener: OnMenuItemClickListener) {
        this.menuItemClickListener = listener
    }

}
