/*
 * Posts a paged resource-list request for one directory, tab and system, and returns the parsed
 * page through the success or failed callback. The query fields are wrapped under a "data" key,
 * the account token travels as a header, and the request is tagged with cancelTag so a holder can
 * cancel it by tag. Both callbacks are posted to HttpClient.handler rather than invoked on the
 * OkHttp callback thread.
 */
package com.lorvavik.prepare.magicmirror

import com.lorvavik.phone.commons.account.AccountManger
import com.lorvavik.phone.commons.net.HttpClient
import com.lorvavik.phone.commons.net.HttpParams
import com.lorvavik.phone.commons.net.urls.OKUrls
import com.lorvavik.prepare.commons.checkResponseHasMore
import com.lorvavik.prepare.magicmirror.bean.MirrorResListResp
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

class MagicMirrorSubModel{

    /**
     * Built from this instance's hash code, so each model gets its own tag;
     * MagicMirrorSubP.destroy cancels pending calls by it.
     */
    val cancelTag = "${hashCode()}_MagicMirrorSubModel"

    fun loadResource(
        kid: Long,
        tab: Int,
        systemID: Long,
        page: Int,
        success: (suc: List<MirrorResListResp.ResourceInfo>?, hasMore: Boolean)->Unit,
        failed: (errorCode: Int?, errorMsg: String?)->Unit
    ) {
        val url = OKUrls.app_domain + "api/t_app/magicmirror/list_resource"
        val params = HttpParams()
        val jsonObject = JSONObject()
        jsonObject.put("directoryId", kid)
        jsonObject.put("pageNum", page)
        jsonObject.put("recommendType", tab)
        jsonObject.put("systemId", systemID)
        params.put("data", jsonObject)
        val requestBody = params.toString().toRequestBody("application/json;charset=utf-8".toMediaTypeOrNull())
        // A missing token becomes an empty header value instead of leaving the header out.
        val request = Request.Builder().url(url).post(requestBody).tag(cancelTag).addHeader("token", AccountManger.getToken()?:"").build()

        HttpClient.client.newCall(request).enqueue(object : Callback {

            override fun onResponse(call: Call, response: Response) {
                // The body is read here on the OkHttp thread before posting. A read failure goes
                // to onFailure, so the caller gets failed(null, null).
                val respJson = try {
                    response.body?.string()
                } catch (e: IOException) {
                    onFailure(call, e)
                    return
                }
                // Results are delivered on the handler's thread
                HttpClient.handler.post {
                    // Anything thrown in this block ends in failed(null, null). That includes a
                    // non-2xx status, a null parse result, or an exception thrown by the success
                    // callback itself.
                    kotlin.runCatching {
                        if (!response.isSuccessful) {
                            throw  IllegalStateException("server error")
                        }
                        val result = HttpClient.gson.fromJson(respJson, MirrorResListResp::class.java)
                        if (result == null) {
                            throw  IllegalStateException("Check failed.")
                        }
                        // A parsed response with a nonzero code is a server-side error, and its
                        // own code and message are passed on.
                        if (result.code != 0) {
                            failed.invoke(result.code, result.message)
                        } else {
                            val list = result.data?.list
                            val pageNum = result.data?.pageNum
                            val pageCount = result.data?.pageCount
                            val listSize = result.data?.list?.size
                            // The page fields may each be null and are passed unchanged to
                            // checkResponseHasMore together with the constant 9.
                            success.invoke(list, checkResponseHasMore(pageNum, pageCount, listSize, 9))
                        }
                    }.onFailure {
                        it.printStackTrace()
                        failed.invoke(null, null)
                    }
                }
            }

            // Transport failures carry no server code, so both failed arguments are null.
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                HttpClient.handler.post { failed.invoke(null, null) }
            }
        })
    }
}
