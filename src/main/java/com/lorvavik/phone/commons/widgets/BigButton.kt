package com.lorvavik.phone.commons.widgets

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.lorvavik.phone.commons.R

class BigButton(context: Context?, attrs: AttributeSet?) : AppCompatTextView(context!!, attrs) {
    init {
        gravity = Gravity.CENTER
        setBackgroundResource(R.drawable.big_button)
        textSize = 16f
        // Apply the look for the current enabled state at construction; after that only setEnabled
        // refreshes alpha and text color.
        notifyUI()
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        notifyUI()
    }

    private fun notifyUI() {
        alpha = if (isEnabled) 1f else 0.65f
        setTextColor(if (isEnabled) Color.WHITE else Color.parseColor("#7FFFFFFF"))
    }
}
