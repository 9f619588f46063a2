/*
 * Delivers the "last U" result to success or failed on HttpClient.handler, using the same steps as
 * the "last K" callback (read, status check, parse, code check) but parsing MirrorLastUResp.
 */
package com.lorvavik.prepare.magicmirror

import com.lorvavik.phone.commons.net.HttpClient
import com.lorvavik.prepare.magicmirror.bean.MirrorLastUResp
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

class GetLastUCallback(private val failed: (code: Int?, msg: String?) -> Unit,
                       private val success: (data: MirrorLastUResp.MirrorLastUBean?) -> Unit) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()

        HttpClient.handler.post {
            failed(null, null)
        }
    }

    override fun onResponse(call: Call, response: Response) {
        // An IOException while reading goes through onFailure, so failed(null, null) is still
        // posted. A null body gives a null parse result, which fails at the check below.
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
                val result = HttpClient.gson.fromJson(respJson, MirrorLastUResp::class.java)
                        ?: throw IllegalStateException("Check failed.")

                if (result.code != 0) {
                    failed(result.code, result.message)
                } else {
                    result.data.let {
                        // success gets null when data is null or its type is null or blank.
                        success(if (it?.type.isNullOrBlank()) null else result.data)
                    }
                }
            } catch (e: Throwable) {
                e.printStackTrace()

                failed(null, null)
            }
        }
    }
}
