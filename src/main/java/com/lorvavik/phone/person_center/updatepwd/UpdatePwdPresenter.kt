/*
 * Chains the key request and the password update, keeping the loading dialog open across both and
 * closing it before any result reaches the view.
 */
package com.lorvavik.phone.person_center.updatepwd

import com.lorvavik.phone.commons.net.model.BaseResponseWrapper
import com.lorvavik.phone.person_center.utils.PasswordUtils

import org.json.JSONException

import com.lorvavik.phone.commons.net.HttpClient

class UpdatePwdPresenter {
    var model: UpdatePwdModel = UpdatePwdModel()
    var view:UpdatePwdView?=null


    fun requestEncryptKey(pwd:String?){
        view?.showDialog()
        model.requestEncryptKey({ wrapper: BaseResponseWrapper<String>? ->
            val newKey=wrapper?.data
            // The raw password is encrypted with the returned key; the dialog stays open because
            // the update request follows.
            val newpwd:String = PasswordUtils.encPwd(pwd,newKey)
            requestUpadtePwd(newpwd)
        }, { code: Int?, msg: String? ->
            view?.dismissDialog()
            view?.requestEncryptKeyFailure(code, msg)
        })
    }

    @Throws(JSONException::class)
    fun requestUpadtePwd(pwd:String?){
        model.requestUpdatePwd(pwd, success = { result ->
            view?.dismissDialog()
            if (result != null && result.code == 0) {
                view?.requestUpadtePwdSuccess()
            } else {
                view?.requestUpadtePwdFailure(result?.code, result?.message)
            }
        }, failure = { code, msg ->
            view?.dismissDialog()
            view?.requestUpadtePwdFailure(code, msg)
        })

    }

    /**
     * Clearing view turns later callbacks into no-ops, and the model's tag is used to cancel its
     * requests.
     */
    fun ondestroy(){
        view=null
        HttpClient.cancel(model.cancelTag)
    }

}
