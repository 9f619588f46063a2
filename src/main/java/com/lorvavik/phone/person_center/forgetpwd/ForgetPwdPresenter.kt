/*
 * Connects ForgetPwdView to ForgetPwdModel. Each request shows the view's dialog and calls the
 * model, and either outcome dismisses the dialog and then reports success or the failure code and
 * message. Every callback reaches the view through view?., so once ondestroy has cleared it,
 * replies that still arrive change nothing.
 */
package com.lorvavik.phone.person_center.forgetpwd

import com.lorvavik.phone.commons.net.HttpClient

class ForgetPwdPresenter {
    private var view: ForgetPwdView? = null
    fun setView(view: ForgetPwdView?) { this.view = view }
    var model = ForgetPwdModel()

    /**
     * 获取短信验证码
     *
     * @param phone 手机号
     */
    fun requestVerificationCode(phone: String?) {
        view?.showDialog()
        model.requestVerificationCode(phone,
                {
                    view?.dismissDialog()
                    view?.sendVerificationCodeSuccess()
                },
                { code, msg ->
                    view?.dismissDialog()
                    view?.sendVerificationCodeFailure(code, msg)
                })
    }

    /**
     * 验证短信验证码
     *
     * @param phone 手机号
     * @param verificationCode 验证码
     */
    fun requestValidateVerificationCode(phone: String?, verificationCode: String?) {
        view?.showDialog()
        model.requestValidateVerificationCode(phone, verificationCode,
                {
                    view?.dismissDialog()
                    view?.validateVerificationCodeSuccess()
                },
                { code, msg ->
                    view?.dismissDialog()
                    view?.validateVerificationCodeFailure(code, msg)
                })
    }

    /**
     * Clears the view first, then passes the model's tag to HttpClient.cancel for its pending
     * requests.
     */
    fun ondestroy() {
        view = null
        HttpClient.cancel(model.cancelTag)
    }
}
