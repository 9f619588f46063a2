package com.lorvavik.phone.commons.widgets.span.textspan

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

/**
=====================================================
 * @desc   : 点击的span
 *
  =====================================================*/
class OkayClickableSpan(url: String, spanColor: Int, listener: OkayClickSpanListenter) : ClickableSpan() {
    var mUrl: String? = url
    var mColor: Int = spanColor
    var mListenter: OkayClickSpanListenter? = listener

    override fun onClick(view: View) {
        // Clicks reach the listener only when the span sits in a TextView and both the url and the
        // listener are set.
        if (view is TextView) {
            if (mListenter!=null && mUrl!=null){
                mListenter?.spanOnclick(mUrl!!)
            }
        }
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        // Runs after super, which turns underlining on, so the span colour replaces the link
        // colour set by super.
        ds.color = mColor
        ds.isUnderlineText = false //去掉下划线
    }

    interface OkayClickSpanListenter{
        fun spanOnclick(url:String)
    }
}
