/*
 * Declares the view, presenter and model roles for account-and-password login: the model reports
 * an AccountBean through a ModelListener, and the view receives either that bean or a failure
 * message.
 */
package com.lorvavik.phone.person_center.loginaccount

import com.lorvavik.phone.commons.bean.AccountBean
import com.lorvavik.phone.person_center.base.IBasePresenter
import com.lorvavik.phone.person_center.base.ModelListener

interface LoginContract {
    interface ILoginView {
        fun loginSuccess(accountBean: AccountBean)
        fun loginFailed(msg: String)
    }

    interface ILoginPresenter : IBasePresenter {
        fun login(account: String, pwd: String)
    }

    interface ILoginModel {
        fun loginWithAccount(account: String, pwd: String, modelListener: ModelListener<AccountBean>)
    }
}
