/*
 * Sends the two phone-login requests through OkGo: one asks for a verification code, and the other
 * logs in with phone, trace number and code. Each posts a body shaped {"data": {...}}, shows a
 * loading dialog before sending and dismisses it in both callbacks. Requests are tagged with the
 * model instance so the presenter can cancel them together. Results and messages return through a
 * ModelListener, and login also reports non-zero server codes through a separate callback.
 */
package com.lorvavik.phone.person_center.loginphone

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
import com.lorvavik.phone.person_center.R
import com.lorvavik.phone.person_center.base.ModelListener
import com.lorvavik.phone.person_center.beans.VerifyBean
import com.lorvavik.phone.person_center.net.Urls
import org.json.JSONObject

class LoginPhoneModel(var activity: Activity) {

    /*
    * 通过手机号 + 验证码登录
    * */
    fun loginWithPhone(phone: String,traceNum: String,verifyCode: String, modelListener: ModelListener<AccountBean>,onErrorCode: (Int) -> Unit) {
        val dataJson = JSONObject()
        dataJson.put("traceNum", traceNum)//验证码属性
        dataJson.put("phone", phone)
        dataJson.put("verifyCode", verifyCode)

        val json = JSONObject()
        json.put("data", dataJson)
        activity?.showLoading()
        OkGo.post<BaseResponseWrapper<AccountBean>>(Urls.User.PHONE_LOGIN)
            .tag(this@LoginPhoneModel)
            .upJson(json)
            .execute(object : JsonCallback<BaseResponseWrapper<AccountBean>>() {
                override fun onSuccess(response: Response<BaseResponseWrapper<AccountBean>>) {
                    // Passes only the data field of the response wrapper, not the wrapper itself.
                    modelListener.onSuccess(response.body().data)
                    activity?.dismissLoading()
                }

                override fun onError(response: Response<BaseResponseWrapper<AccountBean>>) {
                    activity?.dismissLoading()
                    val exception = response.exception
                    if (exception is ServerException) {
                        // A zero code is never forwarded. onErrorCode runs before onFailed, so the
                        // presenter can clear its flag first. For example, the under-review code
                        // triggers underReview, and the following onFailed then shows nothing.
                        if (exception.code != 0) {
                            onErrorCode(exception.code)
                        }
                        modelListener.onFailed(exception.displayMessage)
                    } else {
                        // Non-server exceptions are converted by ExceptionHandle into an object
                        // that carries a display message.
                        val apiException = ExceptionHandle.handleException(exception)
                        modelListener.onFailed(apiException.displayMessage)
                    }
                }
            })
    }
    /*
    * 获取验证码
    * */
    fun getVerify(phone: String, modelListener: ModelListener<VerifyBean>) {
        val dataJson = JSONObject()
        dataJson.put("checkPhone", 1)//验证码属性
        dataJson.put("phone", phone)
        val json = JSONObject()
        json.put("data", dataJson)
        activity?.showLoading()
        OkGo.post<BaseResponseWrapper<VerifyBean>>(Urls.User.GET_VERIFY)
            .tag(this@LoginPhoneModel)
            .upJson(json)
            .execute(object : JsonCallback<BaseResponseWrapper<VerifyBean>>() {
                override fun onSuccess(response: Response<BaseResponseWrapper<VerifyBean>>) {
                    modelListener.onSuccess(response.body().data)
                    activity?.dismissLoading()
                }

                override fun onError(response: Response<BaseResponseWrapper<VerifyBean>>) {
                    val exception = response.exception
                    activity?.dismissLoading()
                    // Unlike login, this path forwards no error code, so the caller only ever
                    // receives a message.
                    if (exception is ServerException) {
                        modelListener.onFailed(exception.displayMessage)
                    } else {

                        // Non-server failures get one fixed string resource here, rather than the
                        // ExceptionHandle message that login uses.
                        modelListener.onFailed(activity!!.resources.getString(R.string.person_center_net_error))

                    }
                }
            })
    }
}
