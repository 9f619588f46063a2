/*
 * Routes taps on an error view to callbacks that start as no-ops and can be set at any time after
 * construction, one for its optional retry child and one for the parent view.
 */
package com.lorvavik.phone.commons.widgets

import android.content.Context
import android.view.View
import com.lorvavik.commonbusiness.listeners.onBlockClick
import com.lorvavik.phone.commons.R

class ErrorResponder(context: Context, parent: View) {

    private var retryClickListener: (View) -> Unit = {}

    private var errorViewClickListener: (View) -> Unit = {}

    init {
        parent.findViewById<View>(R.id.retry)?.onBlockClick {
            retryClickListener(it)
        }
        parent.onBlockClick { errorViewClickListener(it) }
    }

    /**
     * Replaces the previous handler rather than adding to it, and calling with no argument resets
     * it to a no-op.
     */
    fun addRetryClickListener(listener: (View) -> Unit = {}) {
        this.retryClickListener = listener
    }

    fun addErrorViewClickListener(listener: (View) -> Unit = {}) {
        this.errorViewClickListener = listener
    }

}
