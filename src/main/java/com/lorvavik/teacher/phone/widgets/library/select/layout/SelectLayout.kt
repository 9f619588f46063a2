/*
 * Lays out one child per SelectAdapter item in a row or column and lets selectHelper track which
 * children are selected. setSelectAdapter clears old children, then creates, binds and adds each
 * item view. Every added child passes through addView, which stores its index in its LayoutParams,
 * gives it its own copy of the selector background and routes its clicks to the helper. Selection
 * calls are forwarded to the helper with this layout as the container, and saved state is wrapped
 * in SelectSavedState.
 */
package com.lorvavik.teacher.phone.widgets.library.select.layout

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.LinearLayoutCompat
import com.lorvavik.teacher.phone.widgets.library.R
import com.lorvavik.teacher.phone.widgets.library.select.SelectContainer
import com.lorvavik.teacher.phone.widgets.library.select.SelectHelper
import com.lorvavik.teacher.phone.widgets.library.select.SelectLayoutParams

class SelectLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.selectLayout
) : LinearLayoutCompat(context, attrs, defStyleAttr), SelectContainer {
    override val selectHelper: SelectHelper = SelectHelper()
    /**
     * Kept so contentChanged can rebind children; null until setSelectAdapter has added every
     * item.
     */
    private var adapter: SelectAdapter<*>? = null
    /**
     * Only a template: each child gets a new drawable from its constant state, so children do not
     * share one drawable's state.
     */
    private var itemSelector: Drawable? = null

    init {
        val array = context.obtainStyledAttributes(
            attrs,
            R.styleable.SelectLayout,
            defStyleAttr,
            R.style.SelectLayout
        )
        setItemSelector(array.getDrawable(R.styleable.SelectLayout_select_itemSelector))
        setMaxSelectCount(
            array.getInteger(
                R.styleable.SelectLayout_select_maxCount,
                Int.MAX_VALUE
            )
        )
        array.recycle()
    }

    fun setItemSelector(drawable: Drawable?) {
        // A null drawable is ignored, so any earlier selector stays on existing and future
        // children.
        drawable?.let {
            itemSelector = it
            initItemSelector(it)
        }
    }

    private fun initItemSelector(drawable: Drawable?) {
        val childCount = childCount
        for (i in 0 until childCount) {
            val child: View = getChildAt(i)
            child.background = drawable?.constantState?.newDrawable()
        }
    }

    fun setMaxSelectCount(maxSelectCount: Int) {
        selectHelper.maxSelectCount = maxSelectCount
    }

    fun setSelectAdapter(adapter: SelectAdapter<*>) {
        // Clearing first makes a second call replace the items rather than append to them;
        // orientation is set before any child is added.
        removeAllViews()
        orientation = adapter.getOrientation()
        val itemCount = adapter.itemCount
        for (i in 0 until itemCount) {
            val view = adapter.onCreateSelectView(this, i)
            adapter.onBindSelectView(view, i)
            addView(view)
        }
        this.adapter = adapter
    }


    override fun setSelectPosition(position: Int) {
        // getChildAt returns null for an out-of-range position, so such a call does nothing; this
        // path passes false where a click passes true.
        getChildAt(position)?.let {
            selectHelper.setSelectView(this, it, false)
        }
    }

    override fun setSelectList(list: List<Int>) {
        selectHelper.setSelectList(this, list)
    }

    override fun clearSelection() {
        selectHelper.clearSelection(this)
    }

    fun clearRadioSelection() {
        selectHelper.clearRadioSelection(this)
    }

    fun clearMultipleSelection() {
        selectHelper.clearMultipleSelection(this)
    }

    fun isSelected(index: Int): Boolean {
        return selectHelper.isSelected(index, this)
    }

    override fun getSelectView(index: Int): View? {
        return getChildAt(index)
    }

    fun getSelectAdapter(): SelectAdapter<*>? {
        return adapter
    }

    /**
     * The cast fails unless the child's params, converted if needed, are SelectLayout.LayoutParams.
     */
    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        // After insertion the child's index is stored as its position, e.g. 3 when appended to
        // three children.
        super.addView(child, index, params)
        (child.layoutParams as LayoutParams).position = indexOfChild(child)
        val childBg = itemSelector?.constantState?.newDrawable()
        child.background = childBg
        selectHelper.resetSelectView(this, child)
        child.setOnClickListener { v -> selectHelper.setSelectView(this@SelectLayout, v, true) }
    }

    fun contentChanged() {
        // Does nothing without an adapter; otherwise rebinds the existing children in place,
        // neither creating nor removing views.
        val currentAdapter = adapter ?: return
        val childCount = childCount
        for (i in 0 until childCount) {
            val child: View = getChildAt(i)
            currentAdapter.onBindSelectView(child, i)
        }
    }

    class LayoutParams : LinearLayoutCompat.LayoutParams, SelectLayoutParams {
        /**
         * Only the attribute-based constructor calls initSelectMode; the other constructors keep
         * these defaults.
         */
        override var choiceMode = 1
        override var position = 0

        constructor(c: Context, attrs: AttributeSet) : super(c, attrs) {
            initSelectMode(c, attrs)
        }

        constructor(width: Int, height: Int) : super(width, height)
        constructor(p: ViewGroup.LayoutParams) : super(p)
    }

    /**
     * These overrides give children added without params, or inflated from XML, this LayoutParams
     * type, which the cast in addView needs.
     */
    override fun generateLayoutParams(p: ViewGroup.LayoutParams): LayoutParams {
        return LayoutParams(p)
    }

    override fun generateLayoutParams(attrs: AttributeSet): LayoutParams {
        return LayoutParams(context, attrs)
    }


    override fun generateDefaultLayoutParams(): LayoutParams {
        return LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onSaveInstanceState(): Parcelable? {
        return saveInstanceState(super.onSaveInstanceState())
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        // State not produced by this container goes to the parent unchanged.
        if (state !is SelectSavedState) {
            super.onRestoreInstanceState(state)
            return
        }
        super.onRestoreInstanceState(state.superState)
        restoreInstanceState(state)
    }
}
