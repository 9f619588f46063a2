/*
 * Sends the two forgot-password requests as JSON POSTs through the shared OkHttp client: one asks
 * for an SMS code for a phone number, the other checks a code for it. Each reply is read on
 * OkHttp's callback thread and then handed to HttpClient.handler, where it ends in one call to
 * success or to failure. Failure gets the server's code and message only for a parsed reply with a
 * nonzero code. Transport errors, non-2xx replies and unparsable bodies give null, null.
 */
package com.lorvavik.phone.person_center.forgetpwd

import com.lorvavik.phone.commons.account.AccountManger
import com.lorvavik.phone.commons.net.HttpClient
import com.lorvavik.phone.commons.net.HttpParams
import com.lorvavik.phone.commons.net.model.BaseResponseResult
import com.lorvavik.phone.commons.net.urls.OKUrls
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

class ForgetPwdModel {
    /**
     * Tag put on every request this instance sends, so passing it to HttpClient.cancel reaches all
     * of them; the hash code keeps it distinct between instances in most cases.
     */
    val cancelTag = "${hashCode()}_ForgetPwdModel"

    /**
     * 获取短信验证码
     *
     * @param phone 手机号
     */
    fun requestVerificationCode(phone: String?,
                                success: (BaseResponseResult) -> Unit,
                                failure: (code: Int?, msg: String?) -> Unit) {
        val url = "${OKUrls.app_domain}api/t_app/user/forget_pwd/send_verification_code"
        val params = HttpParams()
        val jsonObject = JSONObject()
        jsonObject.put("phone", phone)
        params.put("data", jsonObject)

        val request = Request.Builder()
                .url(url)
                .post(params.toString().toRequestBody("application/json;charset=utf-8".toMediaTypeOrNull()))
                .tag(cancelTag)
                .addHeader("token", AccountManger.token ?: "")
                .build()
        HttpClient.client
                .newCall(request)
                .enqueue(object : Callback {
                    override fun onResponse(call: Call, response: Response) {
                        // The body is read here, before switching to the handler, and a read error
                        // is routed to onFailure so the caller still gets failure(null, null). A
                        // missing body leaves json null, which Gson turns into a null result and
                        // so into the "Check failed." path.
                        val json = try {
                            response.body?.string()
                        } catch (e: IOException) {
                            onFailure(call, e)
                            return
                        }
                        HttpClient.handler.post {
                            // A non-2xx status or a bad body throws and lands in onFailure below.
                            // Because success and failure are also called inside runCatching, an
                            // exception thrown by success would also trigger failure(null, null).
                            runCatching the@{
                                if (!response.isSuccessful) {
                                    throw IllegalStateException("server error")
                                }
                                val result =
                                        HttpClient.gson.fromJson(json, BaseResponseResult::class.java)
                                                ?: throw IllegalStateException("Check failed.")
                                // Code 0 means success; any other parsed code, for example 1,
                                // gives failure(1, message), and return@the skips success.
                                if (result.code != 0) {
                                    failure(result.code, result.message)
                                    return@the
                                }
                                success(result)
                            }.onFailure { t: Throwable ->
                                t.printStackTrace()
                                failure(null, null)
                            }
                        }
                    }

                    // Network errors, cancellation through the tag and body read errors end here,
                    // with null code and message like a server error.
                    override fun onFailure(call: Call, e: IOException) {
                        e.printStackTrace()
                        HttpClient.handler.post { failure(null, null) }
                    }
                })
    }

    /**
     * 验证短信验证码
     *
     * @param phone 手机号
     * @param verificationCode 验证码
     */
    fun requestValidateVerificationCode(phone: String?,
                                        verificationCode: String?,
                                        success: (BaseResponseResult) -> Unit,
                                        failure: (code: Int?, msg: String?) -> Unit) {
        // Same request and reply handling as requestVerificationCode, against the validate
        // endpoint.
        val url = "${OKUrls.app_domain}api/t_app/user/forget_pwd/validate_verification_code"
        val params = HttpParams()
        val jsonObject = JSONObject()
        jsonObject.put("phone", phone)
        // The code goes next to the phone in the same "data" object.
        jsonObject.put("verificationCode", verificationCode)
        params.put("data", jsonObject)

        val request = Request.Builder()
                .url(url)
                .post(params.toString().toRequestBody("application/json;charset=utf-8".toMediaTypeOrNull()))
                .tag(cancelTag)
                .addHeader("token", AccountManger.token ?: "")
                .build()
        HttpClient.client.
        newCall(request)
                .enqueue(object : Callback {
                    override fun onResponse(call: Call, response: Response) {
                        val data = try {
                            response.body?.string()
                        } catch (e: IOException) {
                            onFailure(call, e)
                            return
                        }
                        HttpClient.handler.post {
                            runCatching the@{
                                if (!response.isSuccessful) {
                                    throw IllegalStateException("server error")
                                }
                                val result = HttpClient.gson.fromJson(data, BaseResponseResult::class.java)
                                        ?: throw IllegalStateException("Check failed.")
                                if (result.code != 0) {
                                    failure(result.code, result.message)
                                    return@the
                                }
                                success(result)
                            }.onFailure { t: Throwable ->
                                t.printStackTrace()
                                failure(null, null)
                            }
                        }
                    }

                    override fun onFailure(call: Call, e: IOException) {
                        e.printStackTrace()
                        HttpClient.handler.post { failure(null, null) }
                    }
                })
    }
}
