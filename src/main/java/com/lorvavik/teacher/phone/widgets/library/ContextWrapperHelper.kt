/*
 * Resolves the teacherWidgetAttr theme attribute. applyThemeIfNeeded adds a fallback style when
 * the attribute is missing, and getWrapperContext wraps a context in the style the attribute
 * names.
 */
package com.lorvavik.teacher.phone.widgets.library

import android.content.Context
import android.util.Log
import android.view.ContextThemeWrapper

internal object ContextWrapperHelper {

    internal fun applyThemeIfNeeded(context: Context) {
        val typedArray = context.obtainStyledAttributes(intArrayOf(R.attr.teacherWidgetAttr))
        if (!typedArray.hasValue(0)) {
            Log.w("DialogCompat", "You have no configuration prompt style with this activity!")
            context.theme.applyStyle(R.style.TeacherWidgetStyle, true)
        }
        typedArray.recycle()
    }

    fun getWrapperContext(context: Context): Context {
        val typedArray = context.obtainStyledAttributes(null, intArrayOf(R.attr.teacherWidgetAttr))
        val id = typedArray.getResourceId(0, 0)
        typedArray.recycle()
        // Zero means the attribute is unset or not a resource, so the context is returned as is.
        if (id != 0) {
            return ContextThemeWrapper(context, id)
        }
        return context
    }
}
