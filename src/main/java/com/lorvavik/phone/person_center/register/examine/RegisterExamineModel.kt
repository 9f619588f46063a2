/*
 * Fetches and resubmits a phone-based registration record over OkHttp and reports the outcome
 * through success and failed callbacks. Each method builds a JSON POST from an HttpParams that
 * wraps a "data" object and adds the account token as a header. It then enqueues the call so it
 * runs asynchronously. The response body is read on the OkHttp callback thread, while parsing and
 * both callbacks run inside HttpClient's handler.post. An HTTP error, a parse exception or a null
 * result ends in failed(null, null), and a nonzero result code passes the server's code and
 * message instead.
 */
package com.lorvavik.phone.person_center.register.examine

import com.lorvavik.phone.commons.account.AccountManger
import com.lorvavik.phone.commons.net.HttpClient
import com.lorvavik.phone.commons.net.HttpParams
import com.lorvavik.phone.commons.net.model.BaseResponseResult
import com.lorvavik.phone.commons.net.urls.OKUrls
import com.lorvavik.phone.person_center.register.examine.bean.RegisterExamineResponse
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

class RegisterExamineModel {

    /**
     * The tag includes this instance's hashCode, so cancel() targets requests started by this
     * model rather than every request on the shared client.
     */
    private val httpTag = "${hashCode()}_register_examine"

    /**
     * 获取注册中相关信息.
     */
    fun getRegisterExamineInfo(
        phone: String,
        success: (RegisterExamineResponse.RegisterExamineInfo) -> Unit,
        failed: (code: Int?, msg: String?) -> Unit
    ) {
        val url = OKUrls.app_domain + "api/t_app/register/get_register_info"
        HttpClient.apply {
            val params = HttpParams().apply {
                // Here "data" is put as a JSONObject, while commitRegisterInfoAgain puts its data
                // object already converted to a string.
                put("data", JSONObject().apply {
                    put("phone", phone)
                })
            }
            val requestBody = params.toString().toRequestBody("application/json;charset=utf-8".toMediaTypeOrNull())
            // A missing token still sends the header, with an empty value.
            val request: Request = Request.Builder().url(url).post(requestBody).tag(httpTag).addHeader("token", AccountManger.getToken() ?: "").build()
            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    e.printStackTrace()
                    handler.post { failed(null, null) }
                }

                override fun onResponse(call: Call, response: Response) {
                    // string() does blocking I/O, so the body is read here before posting; a read
                    // error is rerouted to onFailure so the caller still gets failed(null, null)
                    // through the handler.
                    val respJson = try {
                        response.body?.string()
                    } catch (e: IOException) {
                        onFailure(call, e)
                        return
                    }
                    handler.post {
                        kotlin.runCatching {
                            // A non-2xx status becomes an exception, so onFailure below reports
                            // failed(null, null) whatever the body contains.
                            if (!response.isSuccessful) {
                                // server error.
                                throw IllegalStateException("server error")
                            }
                            // The body is parsed as RegisterExamineResponse but held as the base
                            // type to check the code first; the cast in the else branch relies on
                            // this class. Gson returns null for a null or empty body, which lands
                            // in the "Check failed." branch.
                            val result: BaseResponseResult? = gson.fromJson(
                                respJson,
                                RegisterExamineResponse::class.java
                            )
                            when {
                                result == null -> {
                                    throw IllegalStateException("Check failed.")
                                }
                                result.code != 0 -> {
                                    failed(result.code, result.message)
                                }
                                else -> {
                                    (result as RegisterExamineResponse).data?.let {
                                        // Code 0 alone is not enough: for example, code 0 with
                                        // data present but schoolId null gives failed(null, null),
                                        // so success only receives info with a non-null schoolId.
                                        if (it.schoolId != null) {
                                            success(it)
                                        } else {
                                            failed(null, null)
                                        }
                                    } ?: failed(null, null)
                                }
                            }
                        }.onFailure {
                            it.printStackTrace()
                            failed(null, null)
                        }
                    }
                }
            })
        }
    }

    /**
     * 注册信息重新提交.
     */
    fun commitRegisterInfoAgain(
        info: RegisterExamineResponse.RegisterExamineInfo,
        success: () -> Unit,
        failed: (code: Int?, msg: String?) -> Unit
    ) {
        val url = OKUrls.app_domain + "api/t_app/register/re_submit"
        HttpClient.apply {
            val params = HttpParams().apply {
                put("data", JSONObject().apply {
                    put("orgType", info.orgType)
                    put("phone", info.phone)
                    put("schoolId", info.schoolId)
                    put("schoolName", info.schoolName)
                    put("sex", info.sex)
                    put("stageId", info.stageId)
                    put("stageName", info.stageName)
                    put("subjectId", info.subjectId)
                    put("subjectName", info.subjectName)
                    put("userName", info.userName)
                }.toString())
            }
            // doSign runs on params before they are serialized into the body, so anything it adds
            // to params is part of the request sent.
            doSign(params)
            val requestBody = params.toString().toRequestBody("application/json;charset=utf-8".toMediaTypeOrNull())
            // With a null tag, cancel() does not reach this request.
            val request: Request = Request.Builder().url(url).post(requestBody).tag(null).addHeader("token", AccountManger.getToken() ?: "").build()
            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    e.printStackTrace()
                    handler.post { failed(null, null) }
                }

                override fun onResponse(call: Call, response: Response) {
                    val respJson = try {
                        response.body?.string()
                    } catch (e: IOException) {
                        onFailure(call, e)
                        return
                    }
                    handler.post {
                        kotlin.runCatching {
                            if (!response.isSuccessful) {
                                // server error.
                                throw IllegalStateException("server error")
                            }
                            val result: BaseResponseResult? = gson.fromJson(
                                respJson,
                                BaseResponseResult::class.java
                            )
                            when {
                                result == null -> {
                                    throw IllegalStateException("Check failed.")
                                }
                                result.code != 0 -> {
                                    failed(result.code, result.message)
                                }
                                else -> {
                                    // No payload is parsed here; success depends only on a 2xx
                                    // status and a result code of 0.
                                    success()
                                }
                            }
                        }.onFailure {
                            it.printStackTrace()
                            failed(null, null)
                        }
                    }
                }
            })
        }
    }

    /**
     * Only getRegisterExamineInfo sets httpTag, so this cancels the info fetch and not a
     * resubmission.
     */
    fun cancel() {
        HttpClient.cancel(httpTag)
    }
}
