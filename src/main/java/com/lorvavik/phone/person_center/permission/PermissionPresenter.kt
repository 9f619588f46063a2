/*
 * Drives a permission load: it reads the uid and token from AccountManger, calls PermissionModel,
 * tracks an in-flight flag and relays each result to the attached view. attachView must come
 * before loadPermission for results to reach a view, and onDestroy detaches the view so later
 * callbacks are dropped. On success with a Context tag, the answerCard flag is also saved per
 * user.
 */
package com.lorvavik.phone.person_center.permission

import android.content.Context

import com.lorvavik.phone.commons.account.AccountManger
import com.lorvavik.phone.commons.helper.SharedPrefHelper
import com.lorvavik.phone.commons.net.callback.ModelListener
import com.lorvavik.phone.commons.net.exception.ApiException
import com.lorvavik.phone.commons.net.exception.ServerException
import com.lorvavik.phone.person_center.permission.PermissionContract.IPermissionModel
import com.lorvavik.phone.person_center.permission.PermissionContract.IPermissionPresenter
import com.lorvavik.phone.person_center.permission.PermissionContract.IPermissionView

class PermissionPresenter : IPermissionPresenter {
    private var permissionView: IPermissionView? = null
    private var model: IPermissionModel = PermissionModel()
    private var loading = false
    override fun loadPermission(tag: Any) {
        val uId = AccountManger.getUid()
        val token = AccountManger.getToken()
        // Without a uid or token, no request is sent and loading keeps its previous value; the
        // view, if attached, gets onUserError.
        if (uId == null || token == null) {
            if (permissionView != null) {
                permissionView!!.onUserError()
            }
            return
        }
        // The flag is cleared in every listener branch except localSuccess, so isLoading reports
        // true until the remote call answers.
        loading = true
        model.loadPermission(tag, token, uId, object : ModelListener<PermissionBean> {
            override fun remoteSuccess(data: PermissionBean?) {
                loading = false
                // A null body leaves the view uncalled and nothing stored, although loading has
                // already been reset.
                if (data != null) {
                    if (permissionView != null) {
                        permissionView!!.onSuccess(data)
                    }
                    if (tag is Context) {
                        // The key includes the uid: for uid 42, the flag is stored with the "User"
                        // name under answerCard42.
                        SharedPrefHelper.setValue(tag, "User", "answerCard$uId", data.answerCard)
                    }
                }
            }

            override fun localSuccess(data: PermissionBean?) {}
            override fun onFailedApi(apiException: ApiException) {
                loading = false
                if (permissionView != null) {
                    permissionView!!.onFailedApi(apiException.code, apiException.displayMessage)
                }
            }

            override fun onFailedService(serverException: ServerException) {
                loading = false
                if (permissionView != null) {
                    permissionView!!.onFailedService()
                }
            }
        })
    }

    override fun isLoading(): Boolean {
        return loading
    }

    override fun attachView(attachView: IPermissionView) {
        permissionView = attachView
    }

    override fun onDestroy() {
        permissionView = null
    }
}
