package com.lorvavik.teacher.phone.widgets.library.editlayout

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.LinearLayoutCompat

/**
 * LinearLayoutCompat whose dividers (android:divider / showDividers) separate the rows of an edit
 * or tab layout.
 */
open class DividerLinearLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayoutCompat(context, attrs, defStyleAttr)
