/*
 * Declares the roles for phone login with a verification code. The model first fetches a
 * VerifyBean, and the view receives its trace number. Login then sends the phone, trace number and
 * code to get an AccountBean.
 */
package com.lorvavik.phone.person_center.loginphone

import com.lorvavik.phone.commons.bean.AccountBean
import com.lorvavik.phone.person_center.base.IBasePresenter
import com.lorvavik.phone.person_center.base.ModelListener
import com.lorvavik.phone.person_center.beans.VerifyBean

interface LoginPhoneContract {
    interface ILoginPhoneView {
        fun getVerifyError(msg: String)
        fun getVerifySuccess(traceNum: String)
        fun loginPhoneSuccess(accountBean: AccountBean)
        fun loginPhoneFailed(msg: String)
    }

    interface ILoginPhonePresenter : IBasePresenter {
        fun getVerify(phone: String)
        /**
         * traceNum is the value given to getVerifySuccess by an earlier getVerify call.
         */
        fun login(phone: String, traceNum: String, verifyCode: String)
    }

    interface ILoginPhoneModel {
        fun loginWithPhone(phone: String,traceNum: String,verifyCode: String, modelListener: ModelListener<AccountBean>)
        /*
        * 获取验证码
        * */
        fun getVerify(phone: String, modelListener: ModelListener<VerifyBean>)
    }
}
