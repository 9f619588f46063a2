/*
 * Defines the model, presenter and view roles for loading permissions: the presenter asks the
 * model with a tag, token and uid, and reports the outcome to an attached view through one of four
 * callbacks.
 */
package com.lorvavik.phone.person_center.permission

import com.lorvavik.phone.commons.net.callback.ModelListener

interface PermissionContract {
    interface IPermissionModel {
        fun loadPermission(tag: Any, token: String, uId: String, listener: ModelListener<PermissionBean>)
    }

    interface IPermissionPresenter {
        fun loadPermission(tag: Any)
        fun isLoading(): Boolean
        fun attachView(view: IPermissionView)
        fun onDestroy()
    }

    interface IPermissionView {
        fun onSuccess(bean: PermissionBean)
        fun onFailedApi(errorCode: Int, msg: String)
        fun onFailedService()
        fun onUserError()
    }
}
