/*
 * Drives a two-step password reset. It shows a dialog and asks the model for key data, then
 * transforms the new password with that data and sends it to the update call. Each outcome goes to
 * the attached view.
 */
package com.lorvavik.phone.person_center.resetpwd

import com.lorvavik.phone.commons.net.HttpClient
import com.lorvavik.phone.commons.net.model.BaseResponseResult
import com.lorvavik.phone.commons.net.model.BaseResponseWrapper
import com.lorvavik.phone.person_center.utils.PasswordUtils

class ResetPwdPresenter {

    private var view: ResetPwdView? = null
    fun setView(view: ResetPwdView?) { this.view = view }

    var model = ResetPwdModel()

    /**
     * The dialog opened here is closed only by a failure in this step or by either outcome of
     * requestUpadtePwd, which this success path chains into.
     */
    fun requestEncryptKey(phone:String,pwd:String){
        view?.showDialog()

        model.requestEncryptKey({
            val updatePwd = PasswordUtils.encPwd(pwd, it?.data)
            // 有了数据，调用修改密码接口

            requestUpadtePwd(phone,updatePwd)

        }, { code, msg ->
            view?.dismissDialog()
            view?.requestEncryptKeyFailure(code,msg)
        })

    }

    fun requestUpadtePwd(phone:String,pwd:String){

        model.requestUpdatePwd(phone,pwd,{
            view?.dismissDialog()
            view?.requestUpadtePwdSuccess()
        },{ code, msg ->
            view?.dismissDialog()
            view?.requestUpadtePwdFailure(code,msg)
        })
    }

    /**
     * Clearing the view first means callbacks that still arrive reach nothing; cancel then drops
     * requests made under the model's tag.
     */
    fun ondestroy(){
        view = null
        HttpClient.cancel(model.cancelTag)
    }

}
