/*
 * Runs account-and-password login by passing the credentials to LoginModel and relaying the
 * outcome to the view. The model's error-code callback turns two review-status codes into
 * caller-supplied callbacks instead of the view's failure message. onDestroy cancels OkGo requests
 * tagged with the model instance.
 */
package com.lorvavik.phone.person_center.loginaccount

import android.app.Activity
import com.lzy.okgo.OkGo
import com.lorvavik.phone.commons.bean.AccountBean
import com.lorvavik.phone.person_center.base.ModelListener
import com.lorvavik.phone.person_center.config.LoginConstant

class LoginPresenter(
    var loginView: LoginContract.ILoginView,
    var activity: Activity,
) {
    var loginModel: LoginModel = LoginModel(activity)

    fun login(
        account: String,
        pwd: String,
        onUnderReview: () -> Unit,
        onExamineFailed: () -> Unit
    ) {
        // Each login call gets its own flag. The code lambda below clears it so that onFailed for
        // the same request stays silent. This only works if the model calls the code callback
        // before onFailed.
        var runFailedCallback = true
        loginModel.loginWithAccount(account, pwd, object : ModelListener<AccountBean> {
            override fun onSuccess(data: AccountBean) {
                loginView.loginSuccess(data)
            }

            override fun onFailed(msg: String) {
                if (runFailedCallback) {
                    loginView.loginFailed(msg)
                }
            }
        }) { i ->
            if (i == LoginConstant.code_under_review) {
                runFailedCallback = false
                onUnderReview()
            } else if (i == LoginConstant.code_examine_failed) {
                runFailedCallback = false
                onExamineFailed()
            }

        }
    }


    fun onStart() {

    }

    fun onDestroy() {
        // Cancels every OkGo request tagged with loginModel, so it belongs in the screen's
        // teardown.
        OkGo.cancelTag(OkGo.getInstance().okHttpClient, loginModel)
    }
}
