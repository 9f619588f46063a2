/*
 * Contract for selection strategies. resetSelectView sets a child view's initial state. selectView
 * applies a click at a position to that view and possibly to a SelectResult. Listeners registered
 * here may be told about the change.
 */
package com.lorvavik.teacher.phone.widgets.library.select.selector

import android.view.View
import android.view.ViewGroup

import com.lorvavik.teacher.phone.widgets.library.select.SelectResult
import com.lorvavik.teacher.phone.widgets.library.select.listener.OnSelectChangedListener

internal abstract class AbsSelector {

    abstract fun resetSelectView(parent: ViewGroup, selectView: View)

    /**
     * In the shown subclasses, performCallback false changes state without notifying listeners,
     * and fromUser is only passed on to them.
     */
    abstract fun selectView(
        selectResult: SelectResult,
        parent: ViewGroup,
        selectView: View,
        selectMode: Int,
        position: Int,
        fromUser: Boolean,
        performCallback: Boolean
    )

    abstract fun <T> addOnSelectChangeListener(listener: OnSelectChangedListener<T>)

    abstract fun clearSelectChangeListener()
}
