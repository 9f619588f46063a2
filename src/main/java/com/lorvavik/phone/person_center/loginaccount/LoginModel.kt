/*
 * Logs in with two posts in a chain: the first fetches a key, and the second sends the account
 * with the password encrypted under that key. A loading dialog is shown on the activity at the
 * start and dismissed when the chain ends, whether it succeeds or fails. Both error paths share
 * one helper, which turns a server code or any other exception into a message for the listener.
 */
package com.lorvavik.phone.person_center.loginaccount

import android.app.Activity
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.lorvavik.phone.commons.bean.AccountBean
import com.lorvavik.phone.commons.net.convert.JsonCallback
import com.lorvavik.phone.commons.net.exception.ExceptionHandle
import com.lorvavik.phone.commons.net.exception.ServerException
import com.lorvavik.phone.commons.net.model.BaseResponseWrapper
import com.lorvavik.phone.commons.widgets.dialogutil.dismissLoading
import com.lorvavik.phone.commons.widgets.dialogutil.showLoading
import com.lorvavik.phone.person_center.base.ModelListener
import com.lorvavik.phone.person_center.net.Urls
import com.lorvavik.phone.person_center.utils.PasswordUtils
import org.json.JSONObject

/**
 * Account and password login: fetches the server's RSA key, then logs in with the encrypted
 * password. Every request is tagged with this instance so the presenter can cancel them.
 */
class LoginModel(var activity: Activity) {

    fun loginWithAccount(account: String, pwd: String, modelListener: ModelListener<AccountBean>, onErrorCode: (Int) -> Unit) {
        // The dialog stays up across both requests; it is dismissed only in the key request's
        // error branch or in the login callbacks.
        activity.showLoading()
        OkGo.post<BaseResponseWrapper<String>>(Urls.User.GET_ENCRYPT)
            .tag(this@LoginModel)
            .upJson(JSONObject().put("data", JSONObject()))
            .execute(object : JsonCallback<BaseResponseWrapper<String>>() {
                override fun onSuccess(response: Response<BaseResponseWrapper<String>>) {
                    val dataJson = JSONObject()
                    dataJson.put("account", account)
                    // The key string just received is used directly as the base64 public key that
                    // PasswordUtils decodes, so the password is never sent in plain text.
                    dataJson.put("pwd", PasswordUtils.encPwd(pwd, response.body().data))
                    // The login request starts only after the key arrives, and it carries the same
                    // listener and code callback.
                    login(JSONObject().put("data", dataJson), modelListener, onErrorCode)
                }

                override fun onError(response: Response<BaseResponseWrapper<String>>) {
                    activity.dismissLoading()
                    failed(response.exception, modelListener, onErrorCode)
                }
            })
    }

    private fun login(json: JSONObject, modelListener: ModelListener<AccountBean>, onErrorCode: (Int) -> Unit) {
        OkGo.post<BaseResponseWrapper<AccountBean>>(Urls.User.ACCOUNT_LOGIN)
            .tag(this@LoginModel)
            .upJson(json)
            .execute(object : JsonCallback<BaseResponseWrapper<AccountBean>>() {
                override fun onSuccess(response: Response<BaseResponseWrapper<AccountBean>>) {
                    // The listener runs before the dialog is dismissed, so anything it opens
                    // appears while the loading dialog is still showing.
                    modelListener.onSuccess(response.body().data)
                    activity.dismissLoading()
                }

                override fun onError(response: Response<BaseResponseWrapper<AccountBean>>) {
                    activity.dismissLoading()
                    failed(response.exception, modelListener, onErrorCode)
                }
            })
    }

    private fun failed(exception: Throwable?, modelListener: ModelListener<AccountBean>, onErrorCode: (Int) -> Unit) {
        // Only server errors carry a business code; it reaches onErrorCode before onFailed.
        if (exception is ServerException) {
            // A code of 0 counts as no code, so only the message is reported; e.g. a nonzero code
            // first calls onErrorCode(code) and then onFailed.
            if (exception.code != 0) {
                onErrorCode(exception.code)
            }
            modelListener.onFailed(exception.displayMessage)
        } else {
            // Any other exception is converted by ExceptionHandle into a display message, and
            // onErrorCode is not called.
            modelListener.onFailed(ExceptionHandle.handleException(exception).displayMessage)
        }
    }
}
