/*
 * Sends two POST requests to the app domain: one asks for an encryption key and one updates the
 * password for a phone number. Each builds an OkHttp request tagged with cancelTag and carrying
 * the stored token, enqueues it, and reads the body on OkHttp's thread. It then hands the outcome
 * to the success or failure lambda through HttpClient.handler. A transport error, unreadable body,
 * non-2xx status, null parse or thrown exception becomes failure(null, null). A parsed response
 * whose code is not 0 becomes failure with the server's code and message.
 */
package com.lorvavik.phone.person_center.resetpwd

import com.lorvavik.phone.commons.account.AccountManger
import com.lorvavik.phone.commons.net.HttpClient
import com.lorvavik.phone.commons.net.HttpParams
import com.lorvavik.phone.commons.net.model.BaseResponseResult
import com.lorvavik.phone.commons.net.model.BaseResponseWrapper
import com.lorvavik.phone.commons.net.urls.OKUrls
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

class ResetPwdModel {
    /**
     * Every request from one instance carries this tag, so they can be matched through OkHttp's
     * request tag. hashCode keeps the tags of separate instances apart in most cases.
     */
    val cancelTag: String = "${hashCode()}_ResetPwdModel"

    /**
     * 请求 公钥
     */
    fun requestEncryptKey(success: (result: BaseResponseWrapper<String>) -> Unit, failure: (errCode: Int?, errMsg: String?) -> Unit) {
        val url = OKUrls.app_domain + "api/t_app/user/encrypt_key"

        val httpParams = HttpParams()

        val request = Request.Builder()
            .url(url)
            .post(httpParams.toString().toRequestBody("application/json;charset=utf-8".toMediaTypeOrNull()))
            .tag(cancelTag)
            .addHeader("token", AccountManger.getToken() ?: "")
            .build()

        HttpClient.client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                HttpClient.handler.post {
                    failure(null, null)
                }
            }

            override fun onResponse(call: Call, response: Response) {
                // The body must be read here, before posting, because string() performs I/O. An
                // IOException is routed into onFailure so the caller sees the same failure(null,
                // null) as for a network error.
                val respJson = try {
                    response.body?.string()
                } catch (e: IOException) {
                    onFailure(call, e)
                    return
                }
                HttpClient.handler.post {
                    try {
                        // The status is checked inside the try, so a non-2xx response lands in the
                        // catch and reports failure(null, null) rather than any code in its body.
                        if (!response.isSuccessful) throw IllegalStateException("server error")

                        val result = HttpClient.gson
                            .fromJson(respJson, BaseResponseWrapper::class.java)

                        if (result == null) throw IllegalStateException("Check failed.")

                        // Code 0 means success; for example, a 200 response carrying code 1001
                        // calls failure(1001, message).
                        if (result.code != 0) {
                            failure(result.code, result.message)
                        } else {
                            success(result as BaseResponseWrapper<String>)
                        }
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        failure(null, null)
                    }
                }
            }
        })
    }

    /**
     * 请求 修改密码
     */
    @Throws(JSONException::class)
    fun requestUpdatePwd(
        phone: String?,
        pwd: String?,
        success: (result: BaseResponseResult) -> Unit,
        failure: (errCode: Int?, errMsg: String?) -> Unit
    ) {
        val url = OKUrls.app_domain + "api/t_app/user/forget_pwd/update_pwd"

        val httpParams = HttpParams()
        // The phone and new password are nested as one JSON object under the "data" key of the
        // parameters, whose string form becomes the request body.
        val rsaJson = JSONObject()
        rsaJson.put("phone", phone)
        rsaJson.put("newPwd", pwd)
        httpParams.put("data", rsaJson)

        val request = Request.Builder()
            .url(url)
            .post(httpParams.toString().toRequestBody("application/json;charset=utf-8".toMediaTypeOrNull()))
            .tag(cancelTag)
            .addHeader("token", AccountManger.getToken() ?: "")
            .build()

        HttpClient.client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                HttpClient.handler.post {
                    failure(null, null)
                }
            }

            override fun onResponse(call: Call, response: Response) {
                val respJson = try {
                    response.body?.string()
                } catch (e: IOException) {
                    onFailure(call, e)
                    return
                }
                HttpClient.handler.post {
                    try {
                        if (!response.isSuccessful) throw IllegalStateException("server error")

                        val result = HttpClient.gson
                            .fromJson(respJson, BaseResponseResult::class.java)

                        if (result == null) throw IllegalStateException("Check failed.")

                        if (result.code != 0) {
                            failure(result.code, result.message)
                        } else {
                            success(result)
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
