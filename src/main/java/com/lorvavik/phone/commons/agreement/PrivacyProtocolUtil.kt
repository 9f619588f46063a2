/*
 * Builds and shows three non-cancelable consent dialogs for the user agreement and privacy policy:
 * first-run consent, an update notice whose text comes from PrivacyProtocolStorage, and a
 * follow-up whose text warns that rejecting the update exits the login. Each function reads the
 * Activity from a WeakReference, fills a dialog info object and hands it to okayDialog. Link taps
 * open PrivacyProtocolWebBrowserActivity with the tapped URL. Button taps go straight to the
 * caller's callbacks, which receive the Dialog.
 */
package com.lorvavik.phone.commons.agreement

import android.app.Activity
import android.app.Dialog
import android.graphics.Color

import com.lorvavik.phone.commons.net.urls.OKUrls
import com.lorvavik.phone.commons.views.dialog.okayDialog
import com.lorvavik.phone.commons.views.dialog.OkayDoubleButtonDialogInfo
import com.lorvavik.phone.commons.views.dialog.RichText2ButtonDialogInfo
import com.lorvavik.phone.commons.widgets.span.textspan.TextSpanEntity
import com.lorvavik.phone.commons.views.webview.PrivacyProtocolWebBrowserActivity

import java.lang.ref.WeakReference

object PrivacyProtocolUtil {

    fun showPrivacyProtocolDialog(
        context: WeakReference<Activity?>,
        onDisagree: (Dialog) -> Unit,
        onAgree: (Dialog) -> Unit
    ) {
        // Ranges mark 《用户协议》 and 《隐私政策》 inside the content text
        val spanEntityList: MutableList<TextSpanEntity> = mutableListOf()
        // These offsets depend on the literal content below. The text before 《用户协议》 is 57
        // characters and each bracketed title is 6, so 57–63 and 64–70 cover them, with 和 at 63.
        // Editing the wording before them shifts both ranges.
        spanEntityList.add(
            TextSpanEntity(
                "${OKUrls.h5_domain}plusapi/pages/useragreement?config_sign=USER_PROTOCOL&product_id=4",
                57,
                63,
                Color.parseColor("#309BFF")
            )
        )
        spanEntityList.add(
            TextSpanEntity(
                "${OKUrls.h5_domain}plusapi/pages/useragreement?config_sign=PRIVACY_PROTOCOL&product_id=4",
                64,
                70,
                Color.parseColor("#309BFF")
            )
        )

        // If the reference is already cleared, the chain yields null and showDoubleButtonDialog is
        // never called.
        context.get()?.let { OkayDoubleButtonDialogInfo(it) }
            ?.apply {
                setTitle(title = "用户协议与隐私政策")
                setContent(
                    content = "感谢您选择本产品，我们非常重视您的个人信息和隐私保护。" +
                            "为更好地保障您的个人权益，在使用我们的产品前，" +
                            "请务必审慎阅读《用户协议》和《隐私政策》内的所有条款，" +
                            "如您对以上协议内容有任何疑问，可通过协议内的邮箱与我们联系。" +
                            "您点击“同意并继续”的行为即表示您已阅读完毕并同意以上协议的全部内容。" +
                            "如您同意以上协议内容，请点击“同意并继续”，开始使用我们的产品和服务！"
                )
                setOnLeftClick(onLeftClickListener = onDisagree)
                setOnRightClick(onRightClickListener = onAgree)
                setCancelAble(false)
                setSpanOnclickable(spanOnclickable = true)
                // The Activity is read from the weak reference again at click time, so a link tap
                // after it has been collected does nothing. A null href is also ignored.
                setOnSpanTextClick(
                    onSpanTextClickListener = {
                        it?.let { href ->
                            context.get()
                                ?.let { ac ->
                                    PrivacyProtocolWebBrowserActivity.startActivity(
                                        ac, href
                                    )
                                }
                        }
                    }
                )
                setButtonTextLeft(buttonTextLeft = "不同意")
                setButtonTextRight(buttonTextRight = "同意")
                setTextSpans(textSpans = spanEntityList)
            }
            ?.let { okayDialog.showDoubleButtonDialog(doubleButtonInfo = it) }
    }

    fun showPrivacyProtocolUpdateDialog(
        context: WeakReference<Activity?>,
        onDisagree: (Dialog) -> Unit,
        onAgree: (Dialog) -> Unit
    ) {
        // No spans are passed here. Links come through the rich-text click listener, which ignores
        // its first argument and uses the second as the href.
        context.get()
            ?.let { RichText2ButtonDialogInfo(it) }
            ?.apply {
                setTitle(title = "协议更新提示")
                setContent(PrivacyProtocolStorage.getPrivacyProtocolUpdateContent())
                setOnLeftClick(onLeftClickListener = onDisagree)
                setOnRightClick(onRightClickListener = onAgree)
                setCancelAble(false)
                setRichTextClickable(richTextClickable = true)
                setOnRichTextClick(
                    onRichTextClickListener = { _, href ->
                        href?.let { href ->
                            context.get()?.let { ac ->
                                PrivacyProtocolWebBrowserActivity.startActivity(
                                    ac,
                                    href
                                )
                            }
                        }
                    }
                )
                setButtonLeftText(leftText = "不同意")
                setButtonRighttext(rightText = "同意")
            }
            ?.let { okayDialog.showRichText2ButtonDialog(twoButtonDialogInfo = it) }
    }

    /**
     * Sets no title. The right button, "我再想想", passes the dialog to onLatter instead of agreeing,
     * and the left one to onDisagree, so leaving is up to the caller.
     */
    fun showPrivacyProtocolUpdateSecondConfigDialog(
        context: WeakReference<Activity?>,
        onDisagree: (Dialog) -> Unit,
        onLatter: (Dialog) -> Unit
    ) {
        context.get()?.let { OkayDoubleButtonDialogInfo(it) }
            ?.apply {
                setCancelAble(cancelAble = false)
                setContent(content = "我们将严格按照条款内容向您提供服务。若不同意协议的更新，您可以点击“不同意”则会退出登录，我们将无法继续为您提供服务。")
                setButtonTextLeft(buttonTextLeft = "不同意并退出")
                setButtonTextRight(buttonTextRight = "我再想想")
                setOnLeftClick(onLeftClickListener = onDisagree)
                setOnRightClick(onRightClickListener = onLatter)
            }
            ?.let { okayDialog.showContentDoubleButtonDialog(doubleButtonInfo = it) }
    }
}
