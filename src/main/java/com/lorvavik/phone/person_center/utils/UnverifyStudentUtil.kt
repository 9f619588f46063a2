/*
 * Asks the server whether any students under the signed-in account are still unverified and
 * reduces the answer to a yes/no for the caller. getReviewedStatus wraps the private request: a
 * positive count gives false, while a zero count or any failure gives true. The request posts a
 * JSON body with the stored token on the shared HttpClient. The response body is read on OkHttp's
 * callback thread, and parsing and both callbacks then run in a block posted to
 * HttpClient.handler.
 */
package com.lorvavik.phone.person_center.utils

import com.lorvavik.phone.commons.account.AccountManger
import com.lorvavik.phone.commons.net.HttpClient
import com.lorvavik.phone.commons.net.HttpParams
import com.lorvavik.phone.commons.net.urls.OKUrls
import com.lorvavik.phone.person_center.beans.UnverifyStudentResponse
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

class UnverifyStudentUtil {

    companion object {

        /**
         * Built from the companion's hashCode, so it is the same for every request sent from here.
         */
        val cancelTag: String = "${hashCode()}_UnverifyStudentUtil"

        /**
         * 判断是否学生已审核
         *
         * @param listener 监听
         */
        fun getReviewedStatus(listener: ((isVerify: Boolean) -> Unit)) {
            // For example, a count of 3 gives false and a count of 0 gives true. A null response,
            // data or count throws at the !!, and because success runs inside runCatching, that
            // ends in failure(null, null) and so gives true.
            requestUnverifyStudentCount({
                when {
                    it?.data?.count!! > 0 -> {
                        listener.invoke(false)
                    }
                    else -> listener.invoke(true)
                }
            }, { _, _ ->
                listener.invoke(true)
            })
        }

        /**
         * 查看是有未审批名下学生
         *
         * @param success 成功回调
         * @param failure 失败回调
         */
        private fun requestUnverifyStudentCount(
            success: (UnverifyStudentResponse?) -> Unit,
            failure: (code: Int?, message: String?) -> Unit
        ) {
            val api = OKUrls.app_domain + "api/t_app/student/get_unverify_student_count"
            val params = HttpParams()

            val body = params.toString()
                .toRequestBody(
                    "application/json;charset=utf-8".toMediaTypeOrNull()
                )
            // A null token is sent as an empty header instead of stopping the call.
            val request = Request.Builder().url(api).post(body).tag(cancelTag)
                .addHeader("token", AccountManger.getToken() ?: "").build()
            HttpClient.client.newCall(request).enqueue(object : Callback {
                override fun onResponse(call: Call, response: Response) {
                    // string() does I/O, so the body is read here before posting; an IOException
                    // goes through onFailure so the caller still gets one failure.
                    val respJson = try {
                        response.body?.string()
                    } catch (e: IOException) {
                        onFailure(call, e)
                        return
                    }
                    HttpClient.handler.post {
                        runCatching {
                            if (!response.isSuccessful)
                                throw IllegalStateException("server error")
                            val result = HttpClient.gson.fromJson(
                                respJson, UnverifyStudentResponse::class.java
                            )

                            if (result == null) throw IllegalStateException("Check failed.")

                            // Code 0 means success; any other code passes the server's code and
                            // message to failure.
                            if (result.code != 0) {
                                failure(
                                    result.code, result.message
                                )
                            } else {
                                success(result as UnverifyStudentResponse)
                            }
                        }.getOrElse {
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

}
