/*
 * Connects the presenter's callbacks to ForgetPwdActivity. It shows or hides the loading dialog,
 * shows toasts, runs the resend countdown, and opens the reset screen once the code is confirmed.
 * It changes the activity's internal fields directly, so it must only be used with a live
 * activity.
 */
package com.lorvavik.phone.person_center.forgetpwd

import com.lorvavik.phone.commons.widgets.dialogutil.dismissLoading
import com.lorvavik.phone.commons.widgets.dialogutil.showLoading
import com.lorvavik.phone.person_center.R
import com.lorvavik.phone.person_center.resetpwd.ResetPwdActivity
import com.lorvavik.phone.person_center.utils.ToastUtil
import com.lorvavik.phone.person_center.utils.toastOnNetworkError

class ForgetPwdActivityView(private val activity: ForgetPwdActivity) : ForgetPwdView {

    override fun showDialog() {
        activity.showLoading()
    }

    override fun dismissDialog() {
        activity.dismissLoading()
    }

    override fun sendVerificationCodeSuccess() {
        ToastUtil.toast(activity, activity.getString(R.string.person_center_verifycode_issend))
        // 60秒倒计时结束后恢复获取验证码按钮
        activity.tfv_code?.startCountDown(60) {
            activity.handleCountDownEndVerifyCodeStatus()
            activity.isCountDown = false
        }
        // This is set after startCountDown returns; the end callback clears it when the countdown
        // finishes.
        activity.isCountDown = true
    }

    override fun sendVerificationCodeFailure(code: Int?, msg: String?) {
        // Enables the text again that the click handler disabled, so the user can retry.
        activity.tfv_code?.getRightText()?.isEnabled = true
        toastOnNetworkError(msg)
    }

    override fun validateVerificationCodeSuccess() {
        // The !! throws if the phone field or its text is null.
        ResetPwdActivity.launch(activity, activity.tf_phone?.getInput()?.getText()?.toString()!!)
    }

    override fun validateVerificationCodeFailure(code: Int?, msg: String?) {
        toastOnNetworkError(msg)
    }
}
