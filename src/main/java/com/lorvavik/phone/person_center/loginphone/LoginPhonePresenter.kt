/*
 * Connects the phone-login screen to LoginPhoneModel. getVerify passes the server's trace number
 * to the view, and login sends it back together with the phone and code. The error-code callback
 * turns the under-review and examine-failed codes into caller-supplied callbacks, and in that case
 * the view's failure method is skipped. onDestroy cancels the model's pending requests.
 */
package com.lorvavik.phone.person_center.loginphone

import android.app.Activity
import com.lzy.okgo.OkGo
import com.lorvavik.phone.commons.bean.AccountBean
import com.lorvavik.phone.person_center.base.ModelListener
import com.lorvavik.phone.person_center.beans.VerifyBean
import com.lorvavik.phone.person_center.config.LoginConstant

class LoginPhonePresenter(
    var loginView: LoginPhoneContract.ILoginPhoneView,
    var activity: Activity,
) {
    var loginModel: LoginPhoneModel = LoginPhoneModel(activity)

    fun login(
        phone: String,
        traceNum: String,
        verifyCode: String,
        underReview: () -> Unit,
        examineFailed: () -> Unit
    ) {
        // Each login call gets its own flag. LoginPhoneModel calls onErrorCode before onFailed, so
        // clearing the flag below stops loginPhoneFailed from firing after underReview or
        // examineFailed. Any other code leaves the flag true.
        var runFailedCallback = true
        loginModel.loginWithPhone(phone, traceNum, verifyCode, object : ModelListener<AccountBean> {
            override fun onSuccess(data: AccountBean) {
                loginView.loginPhoneSuccess(data)
            }

            override fun onFailed(msg: String) {
                if (runFailedCallback) {
                    loginView.loginPhoneFailed(msg)
                }
            }
        }) { i ->
            if (i == LoginConstant.code_under_review) {
                runFailedCallback = false
                underReview()
            } else if (i == LoginConstant.code_examine_failed) {
                runFailedCallback = false
                examineFailed()
            }

        }
    }


    fun getVerify(phone: String) {
        loginModel.getVerify(phone, object : ModelListener<VerifyBean> {
            override fun onSuccess(data: VerifyBean) {
                // Only traceNum reaches the view, and it must be kept for the later login call.
                loginView.getVerifySuccess(data.traceNum)
            }

            override fun onFailed(msg: String) {
                loginView.getVerifyError(msg)
            }
        })
    }

    fun onStart() {

    }

    fun onDestroy() {
        OkGo.cancelTag(OkGo.getInstance().okHttpClient, loginModel)
    }


}
