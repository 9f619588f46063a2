/*
 * Sits between a BindPhoneView and a BindPhoneModel: each request shows the dialog, and either
 * callback dismisses it before reporting success or failure to the view. The view is reached only
 * through safe calls, so after ondestroy clears it, late callbacks do nothing.
 */
package com.lorvavik.phone.person_center.bindphone

import com.lorvavik.phone.commons.net.HttpClient

/**
 * 包名: com.lorvavik.phone.person_center.bindphone
 */
class BindPhonePresenter {
    private var view: BindPhoneView? = null
    fun setView(view: BindPhoneView?) { this.view = view }
    var model: BindPhoneModel = BindPhoneModel()

    fun requestVerificationCode(phone: String?) {
        view?.showDialog()
        model.requestVerificationCode(phone, {
            view?.dismissDialog()
            view?.sendVerificationCodeSuccess()
        }, { code, msg ->
            view?.dismissDialog()
            view?.sendVerificationCodeFailure(code, msg)
        })
    }

    /**
     * 绑定手机号
     */
    fun requestBindPhone(phone: String?, code: String?) {
        view?.showDialog()
        model.requestBindPhone(phone, code, {
            view?.dismissDialog()
            view?.bindPhoneSuccess()
        }, { code, msg ->
            view?.dismissDialog()
            view?.bindPhoneFailure(code, msg)
        })
    }


    /**
     * Call this when the view goes away; clearing view first keeps results posted later from
     * reaching it.
     */
    fun ondestroy() {
        view = null
        // Cancels any pending requests tagged by the model
        HttpClient.cancel(model.cancelTag)
    }
}
