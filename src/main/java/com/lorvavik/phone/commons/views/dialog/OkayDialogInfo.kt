/*
 * Holds the shared options for the okay dialogs, tied to the activity given at construction. The
 * class is open for subclassing. The two setters are renamed with @JvmName so the explicit
 * setCancelAble and setSpanOnclickable functions do not clash with them on the JVM.
 */
package com.lorvavik.phone.commons.views.dialog

import android.app.Activity
import android.view.View
import com.lorvavik.phone.commons.utils.getPhoneScreenWidth

/**
 * okay弹窗参数
 */
open class OkayDialogInfo constructor(
    val activity: Activity
) {

    //弹框能否被取消
    var cancelAble: Boolean = true @JvmName("cancelAble") set
    //是否允许点击弹窗外关闭弹窗
    var cancelOnTouchOutside = false

    //弹框内容是否可点击
    var spanOnclickable = false @JvmName("spanOnclickable") set
    //弹窗大小
    var dialogWidth = getPhoneScreenWidth() / 11 * 9
    /**
     * -2 means wrap content. The width above divides before multiplying, so 1080 gives 98 * 9 =
     * 882.
     */
    var dialogHeight = -2

    /**
     * 弹窗布局
     */
    var contentViewOffer: ((view: View) -> Unit)? = null

    fun setCancelAble(cancelAble: Boolean) { this.cancelAble = cancelAble }

    fun setSpanOnclickable(spanOnclickable: Boolean) { this.spanOnclickable = spanOnclickable }

}
