/*
 * Sends JSON POST requests through a shared OkHttp client, optionally signing the body first.
 * Results are delivered on the main thread. The lateinit client must be assigned before any call.
 * Responses are parsed into the caller's BaseResponseResult type. Code 0 goes to success, and any
 * other code goes to failed. Transport errors and parse errors also reach failed, with nulls. A
 * tag lets cancel stop matching calls.
 */
package com.lorvavik.phone.commons.net

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.lorvavik.phone.commons.account.AccountManger
import com.lorvavik.phone.commons.net.model.BaseResponseResult
import com.lorvavik.phone.commons.utils.MD5
import com.lorvavik.requestidlibrary.AppRequestId
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject

object HttpClient {

    lateinit var client: OkHttpClient

    val gson = Gson()

    val handler = Handler(Looper.getMainLooper())

    /** Kotlin callers also use the getter form. */
    @JvmName("clientOf") fun getClient() = client
    @JvmName("gsonOf") fun getGson() = gson
    @JvmName("handlerOf") fun getHandler() = handler

    inline fun <reified T : BaseResponseResult> post(
        url: String,
        params: HttpParams,
        noinline success: (T) -> Unit,
        noinline failed: (Int?, String?) -> Unit,
        tag: Any? = null,
        doSign: Boolean = false
    ) {
        if (doSign)
            // Signing adds fields to params before it is serialized into the request body below.
            doSign(params as JSONObject)
        val request = Request.Builder()
            .url(url)
            .post(
                params.toString().toRequestBody("application/json;charset=utf-8".toMediaTypeOrNull())
            )
            .tag(tag)
            .addHeader("token", AccountManger.token ?: "")
            .build()

        client.newCall(request).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                // Reading the body happens on the OkHttp thread. An IOException is passed to
                // onFailure, so the caller still gets failed.
                val respJson = try {
                    response.body?.string()
                } catch (e: IOException) {
                    onFailure(call, e)
                    return
                }
                // The status check and parsing both run on the main thread. A non-2xx status, bad
                // JSON or a null result all end in failed(null, null).
                handler.post {
                    try {
                        check(response.isSuccessful) { "server error" }
                        val result = gson.fromJson(respJson, T::class.java)
                        checkNotNull(result) { "Check failed." }
                        if (result.code != 0) {
                            failed(result.code, result.message)
                        } else {
                            success(result)
                        }
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        failed(null,null)
                    }
                }
            }

            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                handler.post {
                    failed(null,null)
                }
            }
        })
    }

    /**
     * Both queues are checked because a tagged request may be waiting or already running. Tags are
     * matched with equals.
     */
    fun cancel(tag: Any) {
        client.dispatcher.queuedCalls().forEach {
            if (it.request().tag() == tag) it.cancel()
        }
        client.dispatcher.runningCalls().forEach {
            if (it.request().tag() == tag) it.cancel()
        }
    }

    // Adds timestamp, nonce and an MD5 signature over the sorted key=value pairs
    fun doSign(jo: JSONObject) {
        val t = System.currentTimeMillis()
        // The nonce joins a generated request id with the same millisecond timestamp used for t.
        val nonce = AppRequestId.genRequestId("07") + t
        jo.put("t", t)
        jo.put("nonce", nonce)

        val keys = mutableListOf<String>()
        for (key in jo.keys()) {
            keys.add(key)
        }
        // Keys, including t and nonce, are sorted, so the signed string does not depend on
        // JSONObject iteration order.
        keys.sort()
        val source = StringBuilder("SIGN_SALT_PLACEHOLDER_")
        keys.forEach {
            val value = jo.opt(it)?.toString()
            if (value != null) {
                source.append(it).append("=").append(value).append("&")
            }
        }
        // This drops the trailing separator. For example, params a=1 and b=2 give the prefix
        // followed by a=1&b=2&nonce=…&t=….
        if (source.endsWith("&")) {
            source.deleteCharAt(source.length - 1)
        }
        jo.put("sign", MD5.get(source.toString()))
    }
}
