/*
 * Centers a loading indicator, inflated from simple_loading, inside a FrameLayout.
 */
package com.lorvavik.phone.commons.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.lorvavik.phone.commons.R

class OKSimpleLoading constructor(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {


    init {
        // Inflated with attachToRoot false so that addView can attach it with its own
        // wrap_content, center-gravity params instead of the generated ones.
        val contentView = LayoutInflater.from(context).inflate(R.layout.simple_loading, this, false)
        addView(contentView, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.CENTER
        })
    }

}
