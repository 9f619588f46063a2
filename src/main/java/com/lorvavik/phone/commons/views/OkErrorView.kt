/*
 * Shows the layout_error content and hands itself to an ErrorResponder, to which both retry
 * methods forward their listeners. Each of the three constructors inflates the layout before
 * creating the responder, so the responder is built over a view that already holds its children.
 */
package com.lorvavik.phone.commons.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.lorvavik.phone.commons.R
import com.lorvavik.phone.commons.widgets.ErrorResponder

class OkErrorView : FrameLayout {

    private lateinit var errorResponder: ErrorResponder

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.layout_error, this, true)
        errorResponder = ErrorResponder(context, this)
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        LayoutInflater.from(context).inflate(R.layout.layout_error, this, true)
        errorResponder = ErrorResponder(context, this)
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.layout_error, this, true)
        errorResponder = ErrorResponder(context, this)
    }

    fun addRetryClickListener(listener: (View) -> Unit = {}) {
        errorResponder.addRetryClickListener(listener)
    }

    /**
     * Adapts a View.OnClickListener to the lambda form the responder takes, passing the clicked
     * view through.
     */
    fun addRetryClickListener(listener: OnClickListener) {
        errorResponder.addRetryClickListener {
            listener.onClick(it)
        }
    }
}
