/*
 * Consumes the response of a last-K save request without reporting anything back. The body is
 * read, then the status and JSON are checked on HttpClient.handler, and any failure only shows up
 * as a printed stack trace.
 */
package com.lorvavik.prepare.magicmirror

import com.lorvavik.phone.commons.net.HttpClient
import com.lorvavik.phone.commons.net.model.BaseResponseResult
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

class ReportLastKCallback : Callback {
    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()

        HttpClient.handler.post {
            // do nothing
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
                val result = HttpClient.gson.fromJson(respJson, BaseResponseResult::class.java)
                        ?: throw IllegalStateException("Check failed.")

                // Both outcomes of the server code are ignored; the only failures that matter here
                // are a non-2xx status or a body that does not parse as BaseResponseResult.
                if (result.code != 0) {
                    // do nothing
                } else {
                    // do nothing
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                // do nothing
            }
        }
    }
}
