/*
 * Connects LoginRegisterView to LoginRegisterModel. Each request shows the dialog, calls the
 * model, then dismisses the dialog and reports the outcome to the view. Because the view is
 * nullable and reached through ?., callbacks that arrive after ondestroy do nothing.
 */
package com.lorvavik.phone.person_center.loginregister

import com.lorvavik.phone.commons.net.HttpClient

class LoginRegisterPresenter {
    private var view: LoginRegisterView? = null
    fun setView(view: LoginRegisterView?) { this.view = view }
    /**
     * If the model is replaced while a request is running, ondestroy cancels only the new model's
     * tag.
     */
    var model: LoginRegisterModel = LoginRegisterModel()

    fun requestVerificationCode(phone:String?){
        view?.showDialog()
        model.requestVerificationCode(phone,{
            view?.dismissDialog()
            view?.sendVerificationCodeSuccess()
        }, { code, msg ->
            view?.dismissDialog()
            view?.sendVerificationCodeFailure(code,msg)
        })
    }

    fun requestValidateVerificationCode(phone:String?,code:String?){
        view?.showDialog()
        model.requestValidateVerificationCode(phone,code,{
            view?.dismissDialog()
            view?.validateVerificationCodeSuccess()
        }, { tempCode, msg ->
            view?.dismissDialog()
            view?.validateVerificationCodeFailure(tempCode,msg)
        })
    }

    /**
     * Clearing the view first makes any callback that was already posted a no-op. Then the
     * in-flight calls tagged for this model are cancelled.
     */
    fun ondestroy() {
        view = null
        HttpClient.cancel(model.cancelTag)
    }
}
