/*
 * Turns a plain string into styled text for a TextView: each TextSpanEntity adds a clickable,
 * coloured span over its start-to-end range. A tap on a span hands the entity's url to
 * onSpanTextClick, unless isFastDoubleClick reports the tap as too quick.
 */
package com.lorvavik.phone.commons.widgets.span.textspan

import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.widget.TextView
import com.lorvavik.phone.commons.utils.isFastDoubleClick

/**
 * 文案变色的工具类
 */
object OkayTextSpanUtil {

    /**
     * 重置文案颜色
     * @param st_content TextView
     * @param content String
     * @param textSpans List<TextSpanEntity>?
     * @param onSpanTextClick Function1<String?, Unit>?
     */
    fun resetSpanContent(
        st_content: TextView?,
        content: String,
        textSpans: List<TextSpanEntity>?,
        onSpanTextClick: ((str:String?)->Unit)?
    ) {
        var spanConent = SpannableString(content)
        if (!textSpans.isNullOrEmpty()) {
            // Each entity is applied in list order, and the indices must lie within content or
            // SpannableString.setSpan throws.
            for (textSpan in textSpans) {
                spanConent.setSpan(
                    textSpan.url?.run {
                        OkayClickableSpan(textSpan.url, textSpan.spanColor, object : OkayClickableSpan.OkayClickSpanListenter {
                            override fun spanOnclick(url: String) {
                                if (isFastDoubleClick()){
                                    return
                                }
                                onSpanTextClick?.invoke(url)
                            }
                        })
                    }
                    ,
                    textSpan.startIndex,
                    textSpan.endIndex,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }
        }
        // Without LinkMovementMethod, ClickableSpan.onClick is never dispatched from touches.
        st_content?.movementMethod = LinkMovementMethod.getInstance()//记得设置否则点击事件无效
        st_content?.text = spanConent
        // Hides the press highlight that LinkMovementMethod draws over the tapped span.
        st_content?.highlightColor = android.graphics.Color.TRANSPARENT
    }
}
