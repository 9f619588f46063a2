/*
 * Resolves a remote-lesson permission request into one Boolean for success, or calls failed or
 * failedNoData otherwise, all on HttpClient.handler. The raw body is read on OkHttp's thread, and
 * the status, parse and server code are then checked inside the posted block. Any throwable raised
 * there, including one thrown by the lambdas themselves, is caught and reported as failed(null,
 * null).
 */
package com.lorvavik.prepare.magicmirror

import com.lorvavik.phone.commons.net.HttpClient
import com.lorvavik.prepare.magicmirror.bean.RemoteLessonPermissionResp
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

class GetRemoteLessonPermissionCallback(private val failed: (code: Int?, msg: String?) -> Unit,
                                        private val success: (isDistance: Boolean) -> Unit,
                                        private val failedNoData: (code: Int?, msg: String?) -> Unit) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()

        HttpClient.handler.post {
            failed(null, null)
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

                if (!response.isSuccessful) {
                    throw IllegalStateException("server error")
                }
                val result = HttpClient.gson.fromJson(respJson, RemoteLessonPermissionResp::class.java)
                        ?: throw IllegalStateException("Check failed.")

                if (result.code != 0) {
                    failed(result.code, result.message)
                } else {
                    // Missing permission data is reported as a failure without code or message
                    result.data?.isDistance?.let {
                        // The elvis branch runs only when the let chain yields null. success
                        // returns Unit, which is not null, so a delivered Boolean never also
                        // triggers failedNoData.
                        success(it)
                    }?: failedNoData.invoke(null,null)
                }
            } catch (e: Throwable) {
                e.printStackTrace()

                failed(null, null)
            }
        }
    }
}
