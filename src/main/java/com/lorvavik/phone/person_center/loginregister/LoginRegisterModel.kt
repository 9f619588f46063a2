/*
 * Runs the two server calls of the phone registration flow: one asks the server to send a
 * verification code, and the other checks a code the user entered. Each call wraps its fields
 * under a "data" key, posts them as JSON with the token header, and tags the call with cancelTag.
 * The response body is read on the OkHttp callback thread. Parsing and the success or failure
 * callback then run in a block posted to HttpClient.handler. failure receives the server's code
 * and message for a non-zero result code, and (null, null) for transport, HTTP-status or parse
 * errors.
 */
package com.lorvavik.phone.person_center.loginregister

import com.lorvavik.phone.commons.account.AccountManger
import com.lorvavik.phone.commons.net.HttpClient
import com.lorvavik.phone.commons.net.HttpParams
import com.lorvavik.phone.commons.net.model.BaseResponseResult
import com.lorvavik.phone.commons.net.urls.OKUrls
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject

class LoginRegisterModel {
    // 所有网络请求使用这个 TAG 来设置，支持取消
    val cancelTag = "${this.hashCode()}_LoginRegisterModel"

    /**
     * Asks the server to send a code to the given phone. success fires only when the parsed result
     * code is 0.
     */
    fun requestVerificationCode(phone: String?, success: ((BaseResponseResult) -> Unit), failure: ((Int?, String?) -> Unit)) {
        val url = OKUrls.app_domain + "api/t_app/register/send_verification_code"
        val httpParams = HttpParams()
        httpParams.put("data", JSONObject().apply {
            put("phone", phone)
        })

        val request = Request.Builder()
            .url(url)
            .post(httpParams.toString().toRequestBody("application/json;charset=utf-8".toMediaTypeOrNull()))
            .tag(cancelTag)
            .addHeader("token", AccountManger.token ?: "")
            .build()
        HttpClient.client.newCall(request).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                // The body is read before posting, because string() does blocking I/O and can
                // throw. A read error goes to onFailure and returns early, so the caller gets
                // exactly one failure(null, null).
                val json = try {
                    response.body?.string()
                } catch (e: IOException) {
                    onFailure(call, e)
                    return
                }
                HttpClient.handler.post {
                    kotlin.runCatching {
                        // A non-2xx status becomes failure(null, null) even if the body holds a
                        // JSON code and message.
                        if (!response.isSuccessful) {
                            throw IllegalStateException("server error")
                        }
                        // A null body makes Gson return null, and the elvis turns that into an
                        // exception handled below.
                        val responseResult =
                            HttpClient.gson.fromJson(json, BaseResponseResult::class.java)
                                ?: throw IllegalStateException("Check failed.")

                        // A result code of 0 calls success. Any other code, such as 1001, calls
                        // failure(1001, message).
                        if (responseResult.code != 0) {
                            failure(responseResult.code, responseResult.message)
                        } else {
                            success(responseResult)
                        }
                    }.onFailure {
                        it.printStackTrace()
                        failure(null, null)
                    }
                }
            }

            // OkHttp also reports a cancelled call here, so cancelling by tag still posts
            // failure(null, null).
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                HttpClient.handler.post {
                    failure(null, null)
                }
            }

        })

    }

    /**
     * Uses the same request and response pipeline as requestVerificationCode, but sends both phone
     * and verificationCode inside "data".
     */
    fun requestValidateVerificationCode(phone: String?, code: String?, success: ((BaseResponseResult) -> Unit), failure: ((Int?, String?) -> Unit)) {
        val url = OKUrls.app_domain + "api/t_app/register/validate_verification_code"
        val httpParams = HttpParams()
        httpParams.put("data", JSONObject().apply {
            put("phone", phone)
            put("verificationCode", code)
        })

        val request = Request.Builder()
            .url(url)
            .post(httpParams.toString().toRequestBody("application/json;charset=utf-8".toMediaTypeOrNull()))
            .tag(cancelTag)
            .addHeader("token", AccountManger.token ?: "")
            .build()
        HttpClient.client.newCall(request).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                val json = try {
                    response.body?.string()
                } catch (e: IOException) {
                    onFailure(call, e)
                    return
                }
                HttpClient.handler.post {
                    kotlin.runCatching {
                        if (!response.isSuccessful) {
                            throw IllegalStateException("server error")
                        }
                        val responseResult =
                            HttpClient.gson.fromJson(json, BaseResponseResult::class.java)
                                ?: throw IllegalStateException("Check failed.")

                        if (responseResult.code != 0) {
                            failure(responseResult.code, responseResult.message)
                        } else {
                            success(responseResult)
                        }
                    }.onFailure {
                        it.printStackTrace()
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
