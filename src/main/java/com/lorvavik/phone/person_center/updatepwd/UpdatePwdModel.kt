/*
 * Makes the two network calls of the password change. The first is a raw OkHttp POST for an
 * encryption key, authorized with the account token. The second is an OkGo POST that sends the new
 * password with the temporary login token. Both use one tag per instance so they can be cancelled
 * together, and each reports through the success and failure lambdas the caller supplies.
 */
package com.lorvavik.phone.person_center.updatepwd

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.lorvavik.phone.commons.account.AccountManger
import com.lorvavik.phone.commons.net.HttpClient
import com.lorvavik.phone.commons.net.HttpParams
import com.lorvavik.phone.commons.net.convert.JsonCallback
import com.lorvavik.phone.commons.net.model.BaseResponseResult
import com.lorvavik.phone.commons.net.model.BaseResponseWrapper
import com.lorvavik.phone.commons.net.urls.OKUrls
import com.lorvavik.phone.person_center.utils.LoginRuleLimitUtil

import okhttp3.Call
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONException
import org.json.JSONObject

import java.io.IOException

class UpdatePwdModel {

    /**
     * The hashCode ties the tag to this model instance, so cancelling by it targets this screen's
     * requests.
     */
    private val mCancelTag = "${hashCode()}_UpdatePwdModel"
    val cancelTag: String
        get() = mCancelTag

    fun requestEncryptKey(success: (BaseResponseWrapper<String>?) -> Unit, failure: (Int?, String?) -> Unit) {
        val params = HttpParams()
        // The body is whatever HttpParams renders for a fresh instance, sent as JSON.
        val raw = params.toString()
        Request.Builder()
            .url(OKUrls.getApp_domain() + "api/t_app/user/encrypt_key")
            .post(raw.toRequestBody("application/json;charset=utf-8".toMediaTypeOrNull()))
            .tag(cancelTag)
            .addHeader("token", AccountManger.getToken() ?: "").build().let {
            HttpClient.getClient().newCall(it).enqueue(object : okhttp3.Callback {
                override fun onFailure(call: Call, e: IOException) {
                    e.printStackTrace()
                    // Transport failures carry no code or message, and like every other outcome
                    // they are posted through HttpClient's handler, so the callbacks run on that
                    // handler's thread.
                    HttpClient.getHandler().post { failure(null, null)}
                }

                override fun onResponse(call: Call, response: okhttp3.Response) {
                    // The body is read on the OkHttp callback thread before posting; a read error
                    // goes through onFailure and the method returns without posting anything else.
                    val json = try {
                        response.body?.string()
                    } catch (e: IOException) {
                        onFailure(call, e)
                        return
                    }
                    HttpClient.getHandler().post {
                        try {
                            if (response.isSuccessful) {
                                @Suppress("UNCHECKED_CAST")
                                val wrapper =
                                    HttpClient.getGson().fromJson(
                                        json, BaseResponseWrapper::class.java
                                    ) as BaseResponseWrapper<String>? ?: throw IllegalStateException("Check failed.")
                                wrapper.let {
                                    // A parsed body with a nonzero code is a business failure and
                                    // passes the server's code and message on; only code 0 reaches
                                    // success.
                                    if (it.code != 0) {
                                        failure(it.code, it.message)
                                    } else {
                                        success(it)
                                    }
                                }
                            } else {
                                // Non-2xx responses, null parses and JSON errors all land in this
                                // catch and surface as failure(null, null).
                                throw  IllegalStateException("server error")
                            }
                        } catch (e: Throwable) {
                            e.printStackTrace()
                            failure(null, null)
                        }
                    }
                }
            })
        }
    }

    @Throws(JSONException::class)
    fun requestUpdatePwd(pwd:String?, success: (BaseResponseResult?) -> Unit, failure: (Int?, String?) -> Unit) {
        OkGo.post<BaseResponseResult>(OKUrls.getApp_domain() + "api/t_app/user/change_pwd")
            .tag(mCancelTag)
            .apply {
                // The body sent is {"data":{"newPwd": pwd}}.
                val requestBody = JSONObject()
                val body = JSONObject()
                body.put("newPwd",pwd)
                requestBody.put("data", body)
                upJson(requestBody)
                headers("token", LoginRuleLimitUtil.getTemporaryToken())
            }.execute(object : JsonCallback<BaseResponseResult?>() {
                override fun onSuccess(response: Response<BaseResponseResult?>?) {
                    success(response?.body())
                }

                // The error body may be absent, which gives failure(null, null).
                override fun onError(response: Response<BaseResponseResult?>?) {
                    val result = response?.body()
                    failure(result?.code, result?.message)
                }
            })
    }
}
