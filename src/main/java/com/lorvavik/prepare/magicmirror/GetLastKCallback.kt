/*
 * Turns the OkHttp response of a "last K" request into a call to either success or failed. Both
 * lambdas run inside blocks posted to HttpClient.handler, not on OkHttp's callback thread. A
 * readable 2xx body is parsed with HttpClient.gson as MirrorLastKResp. A nonzero code goes to
 * failed with the server's code and message; otherwise the data goes to success.
 */
package com.lorvavik.prepare.magicmirror

import com.lorvavik.phone.commons.net.HttpClient
import com.lorvavik.prepare.beans.LastSelectedCatalogBean
import com.lorvavik.prepare.magicmirror.bean.MirrorLastKResp
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

class GetLastKCallback(private val failed: (code: Int?, msg: String?) -> Unit,
                       private val success: (data: LastSelectedCatalogBean?) -> Unit) : Callback {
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
                val result = HttpClient.gson.fromJson(respJson, MirrorLastKResp::class.java)
                        ?: throw IllegalStateException("Check failed.")

                if (result.code != 0) {
                    failed(result.code, result.message)
                } else {
                    result.data.let {
                        // When data is null, or its systemId is null or blank (for example " "),
                        // success is called with null, so the caller gets the same result whether
                        // the record is empty or missing.
                        success(if (it?.systemId.isNullOrBlank()) null else result.data)
                    }
                }
            } catch (e: Throwable) {
                e.printStackTrace()

                failed(null, null)
            }
        }
    }
}
