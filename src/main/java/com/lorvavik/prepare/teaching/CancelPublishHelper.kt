/*
 * Runs the cancel-publish flow for one published item: a one-item popup menu beside an anchor
 * view, a request for the list of cancel reasons, a dialog to pick one, and a second request that
 * performs the cancellation. startCancelPublishProcess chains these steps through nested
 * callbacks, wrapping each network step in showLoading and dismissLoading on the activity and
 * ending every failure in a toast. Both request methods send the account token as a header and a
 * JSON body holding uId plus a data object keyed by publishId. They report ServerException and
 * ApiException messages and pass null for anything else. The caller's success callback runs only
 * after the cancel request returns code 0.
 */
package com.lorvavik.prepare.teaching

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.lzy.okgo.OkGo
import com.lorvavik.phone.commons.account.AccountManger
import com.lorvavik.phone.commons.net.convert.JsonCallback
import com.lorvavik.phone.commons.net.exception.ApiException
import com.lorvavik.phone.commons.net.exception.ServerException
import com.lorvavik.phone.commons.net.model.BaseResponseWrapper
import com.lorvavik.phone.commons.widgets.darken
import com.lorvavik.phone.commons.widgets.dp2px
import com.lorvavik.phone.commons.widgets.dialogutil.DialogInfo
import com.lorvavik.phone.commons.widgets.dialogutil.dismissLoading
import com.lorvavik.phone.commons.widgets.dialogutil.showCommonDialog
import com.lorvavik.phone.commons.widgets.dialogutil.showLoading
import com.lorvavik.prepare.R
import com.lorvavik.prepare.beans.CancelPublishBean
import com.lorvavik.prepare.beans.CancelPublishReasonBean
import com.lorvavik.prepare.beans.CancelPublishReasonListBean
import com.lorvavik.prepare.recommend.base.HomepageUrl
import com.lorvavik.prepare.teaching.widget.CancelPublishToggleIcon
import com.lorvavik.prepare.utils.ToastUtil
import org.json.JSONObject

object CancelPublishHelper {

    /**
     * Nothing is requested until the menu item is tapped. A non-null cannotCancelReason turns the
     * whole flow into a toast, so the reason list is never fetched. The reason dialog stays open
     * while the cancel request runs, so a failure leaves it up for another choice; it is dismissed
     * only on success, just before success() runs.
     */
    fun startCancelPublishProcess(activity: Activity, anchor: View, id: String, cannotCancelReason: String?, success: () -> Unit) {
        showMenu(activity, anchor) {
            if (cannotCancelReason == null) {
                activity.showLoading()
                // Each of the three outcomes dismisses the loading indicator first. A reason list
                // opens the dialog. A cannot-cancel message is toasted as is. Any other error
                // toasts the network error string when no message came back.
                getCancelReasonList(id, { list ->
                    activity.dismissLoading()
                    showSelectReasonDialog(activity, list, { item, dialog ->
                        activity.showLoading()
                        confirmCancel(id, item.id, {
                            activity.dismissLoading()
                            // runCatching keeps an exception thrown by dismiss() from stopping
                            // success() from running.
                            dialog.runCatching { dismiss() }
                            success()
                        }) { errorMsg ->
                            activity.dismissLoading()
                            ToastUtil.toast(activity, errorMsg ?: activity.getString(R.string.prepare_lessons_load_error_net))
                        }
                    })
                }, { cannotCancelMsg ->
                    activity.dismissLoading()
                    ToastUtil.toast(activity, cannotCancelMsg)
                }, { errorMsg ->
                    activity.dismissLoading()
                    ToastUtil.toast(activity, errorMsg ?: activity.getString(R.string.prepare_lessons_load_error_net))
                })
            } else {
                ToastUtil.toast(activity, cannotCancelReason)
            }
        }
    }

    /**
     * The activity is dimmed while the popup shows and undimmed in the dismiss listener, so every
     * way the popup closes, including the tap handler below, restores it.
     */
    private fun showMenu(activity: Activity, anchor: View, onClick: () -> Unit) {
        activity.darken(true)
        val text = TextView(activity).apply {
            textSize = 12f
            setTextColor(Color.parseColor("#222222"))
            gravity = Gravity.CENTER
            setText("取消发布")
            setBackgroundResource(R.drawable.bg_alert_single_button)
            val padding11 = dp2px(11)
            setPadding(dp2px(16), padding11, dp2px(16), padding11)
        }
        val popupWindow = PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true).apply {
            isFocusable = true
            isTouchable = true
            isOutsideTouchable = false
        }
        // The popup drops below the anchor, shifted 44dp to the left and 4dp down.
        popupWindow.showAsDropDown(anchor, -dp2px(44), dp2px(4))
        text.setOnClickListener {
            // The popup is dismissed before onClick runs, so it is gone before the loading
            // indicator or any toast appears.
            popupWindow.runCatching { dismiss() }
            onClick()
        }
        popupWindow.setOnDismissListener {
            activity.darken(false)
        }
    }

    /**
     * The row is inflated with the decor view only as the parent for layout params and is not
     * attached. The bean is stored as the view's tag so the click handler can read back which
     * reason the row stands for.
     */
    private fun CancelPublishReasonBean.fit(activity: Activity): View {
        return LayoutInflater.from(activity)
            .inflate(R.layout.item_selected_cancel_publish_reson, activity.window.decorView as ViewGroup, false).apply {
                val text = findViewById<TextView>(R.id.text)
                text.text = content
                tag = this@fit
            }
    }

    /**
     * The confirm button starts grey and does nothing until a row is tapped, because its handler
     * calls onConfirm only when selectedItemBean is non-null. The dialog is not cancelable, so it
     * closes only through the cancel button or when the caller dismisses the Dialog passed to
     * onConfirm.
     */
    private fun showSelectReasonDialog(activity: Activity, list: List<CancelPublishReasonBean>, onConfirm: (CancelPublishReasonBean, Dialog) -> Unit) {
        val colorEnabled = ResourcesCompat.getColor(activity.resources, R.color.color_0082FF, null)
        val colorDisabled = Color.parseColor("#BBBBBB")
        val dialogView = LayoutInflater.from(activity)
            .inflate(R.layout.layout_select_cancel_publish_reason, activity.window.decorView as ViewGroup, false)
        val container = dialogView.findViewById<LinearLayout>(R.id.container)
        val cancel = dialogView.findViewById<TextView>(R.id.cancel)
        val confirm = dialogView.findViewById<TextView>(R.id.confirm)
        confirm.setTextColor(colorDisabled)
        var selectedItemBean: CancelPublishReasonBean? = null
        val allItems = ArrayList<View>()
        list.forEach {
            val item = it.fit(activity)
            item.setOnClickListener {
                // Only one row can be selected at a time. Every row's icon is refreshed and marked
                // only when its tag equals the chosen bean, and confirm switches to the enabled
                // colour.
                selectedItemBean = item.tag as CancelPublishReasonBean
                allItems.forEach {
                    it.findViewById<CancelPublishToggleIcon>(R.id.icon).selected(it.tag == selectedItemBean)
                }
                confirm.setTextColor(colorEnabled)
            }
            container.addView(item)
            allItems.add(item)
        }
        activity.showCommonDialog(DialogInfo().apply {
            contentView = dialogView
            // Width scales 280 out of a 375-unit design width to the screen. On a 1080 px wide
            // display that is 1080 / 375 * 280 = 806.4, truncated to 806 px.
            width = (activity.resources.displayMetrics.widthPixels / 375f * 280).toInt()
            cancelAble = false
        }).let { dialog ->
            cancel.setOnClickListener {
                dialog.runCatching { dismiss() }
            }
            confirm.setOnClickListener {
                selectedItemBean?.let { onConfirm(it, dialog) }
            }
        }
    }

    private fun getCancelReasonList(
        publishId: String,
        success: (List<CancelPublishReasonBean>) -> Unit,
        cannotCancel: (reason: String) -> Unit,
        error: (reason: String?) -> Unit
    ) {
        // A missing token or uid is sent as an empty string; the request is not aborted.
        val token = AccountManger.getToken() ?: ""
        val uid = AccountManger.getUid() ?: ""
        // The body has the shape {"uId": uid, "data": {"publishId": publishId}}.
        val param = JSONObject()
        param.put("uId", uid)
        val currentData = JSONObject()
        currentData.put("publishId", publishId)
        param.put("data", currentData)
        val url = HomepageUrl.cancel_reason_list
        OkGo.post<BaseResponseWrapper<CancelPublishReasonListBean>>(url).tag(url)
            .headers("token", token)
            .upJson(param)
            .execute(object : JsonCallback<BaseResponseWrapper<CancelPublishReasonListBean>>() {
                override fun onSuccess(response: com.lzy.okgo.model.Response<BaseResponseWrapper<CancelPublishReasonListBean>>) {
                    val bean = response.body()
                    // The server answers with this code when the publish can no longer be cancelled
                    if (310034 == bean.code) {
                        cannotCancel(bean.message ?: "")
                    } else {
                        // A missing or empty list is reported as an error with a null message, so
                        // the caller shows its fallback network text and no dialog opens.
                        val list = bean.data?.list
                        if (list.isNullOrEmpty()) {
                            error(null)
                        } else {
                            success(list)
                        }
                    }
                }

                override fun onError(response: com.lzy.okgo.model.Response<BaseResponseWrapper<CancelPublishReasonListBean>>?) {
                    // Only ServerException and ApiException pass their message on. Any other
                    // exception, or a null response, gives null, and the caller falls back to its
                    // default text.
                    when (val exception = response?.exception) {
                        is ServerException -> {
                            error(exception.message)
                        }
                        is ApiException -> {
                            error(exception.message)
                        }

                        else -> {
                            error(null)
                        }
                    }
                }
            })
    }

    private fun confirmCancel(
        publishId: String,
        reason: String,
        success: () -> Unit,
        failed: (reason: String?) -> Unit
    ) {
        val token = AccountManger.getToken() ?: ""
        val uid = AccountManger.getUid() ?: ""
        // This body has the same shape as the reason-list request, with reasonId added inside
        // data; reasonId is the id of the bean chosen in the dialog.
        val param = JSONObject()
        param.put("uId", uid)
        val currentData = JSONObject()
        currentData
            .put("publishId", publishId)
            .put("reasonId", reason)
        param.put("data", currentData)
        val url = HomepageUrl.cancel_publish
        OkGo.post<BaseResponseWrapper<CancelPublishBean>>(url).tag(url)
            .headers("token", token)
            .upJson(param)
            .execute(object : JsonCallback<BaseResponseWrapper<CancelPublishBean>>() {
                override fun onSuccess(response: com.lzy.okgo.model.Response<BaseResponseWrapper<CancelPublishBean>>) {
                    // Only code 0 counts as success. Any other code passes the server's message,
                    // which may be null, to failed.
                    if (response.body().code == 0) {
                        success()
                    } else {
                        failed(response.body().message)
                    }
                }

                override fun onError(response: com.lzy.okgo.model.Response<BaseResponseWrapper<CancelPublishBean>>?) {
                    // Same mapping as the reason-list request: messages from the two known
                    // exception types, and null for everything else.
                    when (val exception = response?.exception) {
                        is ServerException -> {
                            failed(exception.message)
                        }

                        is ApiException -> {
                            failed(exception.message)
                        }

                        else -> {
                            failed(null)
                        }
                    }
                }
            })
    }
}
