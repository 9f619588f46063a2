/*
 * Sends the phone-binding requests: each method wraps its arguments in a "data" JSON object, POSTs
 * it with the account token header and this instance's cancel tag, and hands the outcome to one of
 * two callbacks. The body is read on the network thread, then parsing and both callbacks run
 * through HttpClient.handler. success fires only when the parsed code is 0; a nonzero code passes
 * the code and message to failure, while transport errors, a non-2xx status and an unparseable
 * body all reach failure with two nulls.
 */
package com.lorvavik.phone.person_center.bindphone

import com.lorvavik.phone.commons.account.AccountManger
import com.lorvavik.phone.commons.net.HttpClient
import com.lorvavik.phone.commons.net.HttpParams
import com.lorvavik.phone.commons.net.model.BaseResponseResult
import com.lorvavik.phone.commons.net.urls.OKUrls
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

class BindPhoneModel {
    /**
     * Derived from this instance's hash, so every request from one model shares a tag that
     * BindPhonePresenter.ondestroy hands to HttpClient.cancel.
     */
    val cancelTag = "${this.hashCode()}_BindPhoneModel"


    fun requestVerificationCode(phone: String?, success: (result: BaseResponseResult) -> Unit, failure: (code: Int?, msg: String?) -> Unit) {
        val url = OKUrls.app_domain + "api/t_app/bind_phone/send_verification_code"
        val params = HttpParams().apply {
            put("data", JSONObject().apply {
                put("phone", phone)
            })
        }
        val body: RequestBody = params.toString().toRequestBody("application/json;charset=utf-8".toMediaTypeOrNull())
        val request = Request.Builder().url(url).post(body).tag(cancelTag).addHeader("token", AccountManger.getToken() ?: "").build()
        HttpClient.client.newCall(request).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                // The body is read here, before posting to the handler, because string() does
                // blocking I/O; a read error is routed to onFailure so the caller still gets
                // failure(null, null).
                val respJson = try {
                    response.body?.string()
                } catch (e: IOException) {
                    onFailure(call, e)
                    return
                }
                HttpClient.handler.post {
                    try {
                        // Status is checked only after the body was read, so a non-2xx reply,
                        // whatever its body, still ends as failure(null, null).
                        if (!response.isSuccessful) throw IllegalStateException("server error")
                        val result = HttpClient.gson.fromJson(respJson, BaseResponseResult::class.java) ?: throw IllegalStateException("Check failed.")
                        // Because success and failure run inside this try, an exception thrown
                        // from either callback is also caught and reported as failure(null, null).
                        if (result.code != 0) failure(result.code, result.message)
                        else {
                            success(result)
                        }
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        failure(null, null)
                    }
                }
            }

            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                HttpClient.handler.post {
                    failure(null, null)
                }
            }

        })
    }

    /**
     * Same flow as requestVerificationCode, with the entered code sent as verifyCode next to
     * phone; e.g. a reply with code 0 calls success, while code 1001 calls failure(1001, message).
     */
    fun requestBindPhone(phone: String?, code: String?, success: (result: BaseResponseResult) -> Unit, failure: (code: Int?, msg: String?) -> Unit) {
        val url = OKUrls.app_domain + "api/t_app/user/bind_phone"
        val params = HttpParams().apply {
            put("data", JSONObject().apply {
                put("phone", phone)
                put("verifyCode", code)
            })
        }
        val body: RequestBody = params.toString().toRequestBody("application/json;charset=utf-8".toMediaTypeOrNull())
        val request = Request.Builder().url(url).post(body).tag(cancelTag).addHeader("token", AccountManger.getToken() ?: "").build()
        HttpClient.client.newCall(request).enqueue(object : Callback {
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
                        val result = HttpClient.gson.fromJson(respJson, BaseResponseResult::class.java) ?: throw IllegalStateException("Check failed.")
                        if (result.code != 0) failure(result.code, result.message)
                        else {
                            success(result)
                        }
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        failure(null, null)
                    }
                }
            }

            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                HttpClient.handler.post {
                    failure(null, null)
                }
            }

        })
    }

}
