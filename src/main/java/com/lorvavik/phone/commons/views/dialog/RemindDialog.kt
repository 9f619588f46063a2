/*
 * Builds and shows modal reminder dialogs in three layouts: a title, text and two buttons; text
 * and two buttons; or a title, HTML content in a web view and two buttons. Each dialog class's
 * init block first stores the info's activity in the shared weak reference. It then inflates its
 * layout, looks up its views and creates the Dialog. After that it sizes the window, applies the
 * cancel flags and texts, and wires the two buttons to the info callbacks. Inflation must come
 * before initDialog, and initDialog must come before any window or cancel setter. Callers then
 * call show() to display the Dialog and get it back.
 */
package com.lorvavik.phone.commons.views.dialog

import android.app.Activity
import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.lorvavik.commonbusiness.listeners.onBlockClick
import com.lorvavik.phone.commons.R
import com.lorvavik.phone.commons.widgets.span.textspan.OkayTextSpanUtil
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import java.lang.ref.WeakReference

/**
 * 通用弹窗
 *
 */
object RemindDialog {

    /**
     * Every dialog class overwrites this in its constructor, so later inflation and sizing use the
     * activity of the most recently built dialog. The weak reference does not keep the activity
     * alive; once it is gone, get() returns null and the !! uses in initDialog and setattributes
     * throw.
     */
    private var context: WeakReference<Activity>? = null

    /**
     * Holds the inflated view and the Dialog; subclasses must call initView before initDialog so
     * the Dialog gets content.
     */
    open class BaseDialog {
        var rootView: View? = null
        var dialog: Dialog? = null

        fun initView(layoutId: Int) {
            // The inflater comes from the shared activity, and views are inflated with a null
            // parent, so the root's layout_* attributes are not applied.
            val inflater = LayoutInflater.from(context?.get())
            rootView = if (layoutId != 0) {
                inflater.inflate(layoutId, null, false)
            } else {
                inflater.inflate(layoutId, null, false)
            }
        }


        fun initDialog() {
            // Needs the shared activity to still be alive. Back press cancels and outside touches
            // do not by default; constructors then replace both flags with the info values.
            dialog = Dialog(context!!.get()!!, R.style.OKRemindDialog).apply {
                setCancelable(true)
                setCanceledOnTouchOutside(false)
                rootView?.let { setContentView(it) }
            }
        }


        /**
         * Throws if initDialog never ran, since the Dialog is returned with !!.
         */
        fun show(): Dialog {
            dialog?.show()
            return dialog!!
        }

        fun dismiss() {
            dialog?.dismiss()
        }

        /**
         * Has no effect until initDialog has created the Dialog.
         */
        fun setDialogOutSideCancelable(cancle: Boolean) {
            dialog?.setCanceledOnTouchOutside(cancle)
        }

        fun setCancelable(cancle: Boolean) {
            dialog?.setCancelable(cancle)
        }

    }


    /**
     * 通用弹窗
     */

    class TitleTwnBtnDialog(info: OkayDoubleButtonDialogInfo) : BaseDialog() {

        var st_title: TextView? = null
        var st_content: TextView? = null
        var st_left: TextView? = null
        var st_right: TextView? = null
        var spanClickable = false

        init {
            context = WeakReference<Activity>(info.activity)
            // Inflating first fills rootView and the text views that initDialog and the setters
            // below rely on.
            initTitleTwoBtnDialogView(R.layout.remindialog_title_content_two_btn)
            spanClickable = info.spanOnclickable
            initDialog()
            setattributes()
            setCancelable(info.cancelAble)
            setDialogOutSideCancelable(info.cancelOnTouchOutside)
            setTitle(info.title)
            // A plain string is set first; when spanClickable is true, the span step at the end
            // rebuilds this text with info.textSpans and the span click callback.
            setContent(info.content.toString())
            setLeft(info.buttonTextLeft)
            setRight(info.buttonTextRight)
            // A click does not dismiss the dialog; the callback receives the Dialog and decides.
            st_left?.setOnClickListener {
                dialog?.let { dialog ->
                    info.onLeftClick?.invoke(dialog)
                }
            }

            st_right?.setOnClickListener {
                dialog?.let { dialog ->
                    info.onRightClick?.invoke(dialog)
                }
            }
            if (spanClickable) {
                OkayTextSpanUtil.resetSpanContent(st_content, info.content.toString(), info.textSpans, onSpanTextClick = info.onSpanTextClick)
            }
        }


        private fun initTitleTwoBtnDialogView(resId: Int) {
            initView(resId)
            st_title = rootView?.findViewById(R.id.st_title)
            st_content = rootView?.findViewById(R.id.st_content)
            st_left = rootView?.findViewById(R.id.st_left)
            st_right = rootView?.findViewById(R.id.st_right)

        }



        fun setTitle(title: String) {
            st_title?.text = title
        }


        fun setContent(content: String) {
            st_content?.text = content
        }

        fun setLeft(left: String) {
            st_left?.text = left
        }

        fun setRight(right: String) {
            st_right?.text = right
        }


        fun setattributes() {
            // Throws if the Dialog or its window is null.
            dialog?.window!!.let {
                val lp = it.attributes
                // Integer division runs first, so the width is truncated: 1080 px / 75 = 14, then
                // 14 * 58 = 812 px.
                lp.width = context!!.get()!!.resources.displayMetrics.widthPixels / 75 * 58

                it.attributes = lp
            }
        }

    }


    /**
     * 仅用于显示文本content
     */
    class ContentTwnBtnDialog(info: OkayDoubleButtonDialogInfo) : BaseDialog() {
        var st_content: TextView? = null
        var st_left: TextView? = null
        var st_right: TextView? = null

        init {
            context = WeakReference<Activity>(info.activity)
            // Follows the same order as TitleTwnBtnDialog, but this layout has no title and no
            // span handling.
            initTitleTwoBtnDialogView(R.layout.remindialog_content_two_btn)
            initDialog()
            setattributes()
            setCancelable(info.cancelAble)
            setDialogOutSideCancelable(info.cancelOnTouchOutside)
            setContent(info.content.toString())
            setLeft(info.buttonTextLeft)
            setRight(info.buttonTextRight)
            st_left?.setOnClickListener {
                dialog?.let { dialog ->
                    info.onLeftClick?.invoke(dialog)
                }
            }
            st_right?.setOnClickListener {
                dialog?.let { dialog ->
                    info.onRightClick?.invoke(dialog)
                }
            }
        }

        private fun initTitleTwoBtnDialogView(resId: Int) {
            initView(resId)
            st_content = rootView?.findViewById(R.id.st_content)
            st_left = rootView?.findViewById(R.id.st_left)
            st_right = rootView?.findViewById(R.id.st_right)
        }

        fun setContent(content: String) {
            st_content?.text = content
        }

        fun setLeft(left: String) {
            st_left?.text = left
        }

        fun setRight(right: String) {
            st_right?.text = right
        }


        fun setattributes() {
            dialog?.window!!.let { window ->
                val params: WindowManager.LayoutParams = window.attributes
                // Same 58/75 width rule as the titled dialog, e.g. 720 / 75 = 9, 9 * 58 = 522 px.
                params.width = context!!.get()!!.resources.displayMetrics.widthPixels / 75 * 58
                window.attributes = params
            }
        }
    }


    /**
     *webview
     */
    class CommonRichTextDialog(info: RichText2ButtonDialogInfo) : BaseDialog() {
        var st_title: TextView? = null
        var webview: WebView? = null
        var st_left: TextView? = null
        var st_right: TextView? = null
        /**
         * When true, link taps inside the web view go to onRichTextClick and the web view does not
         * follow them.
         */
        var intercepUrl = false
        /**
         * Set before the view is built so the WebViewClient below can read it on the first link
         * tap.
         */
        var onRichTextClick: ((dialog: Dialog, url: String?) -> Unit)? = null

        init {
            context = WeakReference<Activity>(info.activity)
            intercepUrl = info.richTextClickable
            onRichTextClick = info.onRichTextClick
            initAgreementDialogView(R.layout.remindialog_privacy_protocol_update)
            initDialog()
            setattributes()
            setCancelable(info.cancelAble)
            setDialogOutSideCancelable(info.cancelOnTouchOutside)
            setTitle(info.title)
            setContent(info.content)
            setLeft(info.buttonLeftText)
            setRight(info.buttonRighttext)
            // The buttons use onBlockClick here, and the callbacks receive the Dialog just as in
            // the other dialogs.
            st_left?.onBlockClick {
                dialog?.let { dialog ->
                    info.onLeftClick?.invoke(dialog)
                }
            }

            st_right?.onBlockClick {
                dialog?.let { dialog ->
                    info.onRightClick?.invoke(dialog)
                }
            }
        }

        private fun initAgreementDialogView(resId: Int) {
            initView(resId)
            st_title = rootView?.findViewById(R.id.st_title)
            // In this layout the st_content id belongs to a WebView, not a TextView.
            webview = rootView?.findViewById(R.id.st_content)
            st_left = rootView?.findViewById(R.id.st_left)
            st_right = rootView?.findViewById(R.id.st_right)
            // Turns off file access in the web view's settings.
            webview?.settings?.setAllowFileAccess(false)
            webview?.webViewClient = object : WebViewClient() {
                // Returning true marks the URL as handled; otherwise the default client behaviour
                // decides.
                override fun shouldOverrideUrlLoading(webView: WebView?, url: String?): Boolean {
                    if (intercepUrl == true) {
                        dialog?.let { dialog ->
                            onRichTextClick?.invoke(dialog, url)
                        }
                        return true
                    }
                    return super.shouldOverrideUrlLoading(webView, url)
                }
            }
        }

        fun setTitle(title: String) {
            st_title?.text = title
        }

        fun setContent(content: String) {
            // No base URL or history URL is given, so the HTML loads without an origin;
            // getHtmlData wraps the content in a full page first.
            webview?.loadDataWithBaseURL(null, getHtmlData(content), "text/html", "utf-8", null)
        }

        fun setLeft(left: String) {
            st_left?.text = left
        }

        fun setRight(right: String) {
            st_right?.text = right
        }

        fun setattributes() {
            dialog?.window!!.let { window ->
                val params: WindowManager.LayoutParams = window.attributes

                // Wider than the text dialogs: 1080 / 75 = 14, then 14 * 65 = 910 px.
                params.width = context!!.get()!!.resources.displayMetrics.widthPixels / 75 * 65
                window.attributes = params
            }

        }

        /**
         * Prefixes the body with a style block. It forces 16px text in a fixed dark colour on a
         * white background, draws table borders and caps element and image widths at the page
         * width.
         */
        private fun getHtmlData(bodyHTML: String): String {
            var head = "<style>" +
                    "*{margin:0;padding:0;max-width:100%;}html,body{font-size:16px!important;padding:10px 15px 10px 15px;width:100%;box-sizing:border-box!important;" +
                    "background:#FFFFFF!important;word-break:break-all}table{font-size:16px!important;border:1px solid #151515;max-width:100%!important;}table td{" +
                    "font-size:16px!important;border-left:1px solid #151515;border-top:1px solid #151515;color:#151515!important;}img{max-width:100%!important;}" +
                    "div,p,h1,h2,h3,h4,h5,h6,strong,i,small,em,span,th,li{font-size:16px!important;color:#151515!important;}caption,caption h2{" +
                    "text-align:center;color:#151515!important;}" +
                    "</style>"
            // The body is appended after the style so those rules apply to it; it is inserted
            // as-is, without escaping.
            head += bodyHTML
            // The viewport meta tag fits the page to the device width and turns off user zoom.
            return "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto!important;}</style></head><body>$head</body></html>"
        }


    }


}
