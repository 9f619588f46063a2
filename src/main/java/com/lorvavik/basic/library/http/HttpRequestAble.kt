package com.lorvavik.basic.library.http

import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

/**
 * One request of a kind (GET, form, content, multipart): each kind gives its method, body and
 * url suffix; headers and tag are common. execute runs it on OkHttp's dispatcher and hands the
 * status and body text (or HttpResponse's network/cancel codes) to the callback.
 */
abstract class HttpRequestAble(private val baseInfo: HttpRequestBase) {

    private val headers = HttpStringMap()

    private var tag: Any? = null

    abstract fun getMethod(): String

    abstract fun getRequestBody(): RequestBody?

    open fun getUrlSuffix() = ""

    fun header(key: String, value: String) = apply { headers[key] = value }

    fun tag(tag: Any) = apply { this.tag = tag }

    fun execute(callback: (HttpResponse) -> Unit): HttpCancelHandle {
        val request = Request.Builder().url(baseInfo.url + getUrlSuffix()).tag(tag).apply {
            headers.forEach { (k, v) -> header(k, v) }
        }.method(getMethod(), getRequestBody()).build()
        val handle = HttpCancelHandle()
        val call = baseInfo.client.newCall(request)
        handle.call = call
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                callback(HttpResponse().apply {
                    code = if (call.isCanceled()) HttpResponse.code_task_cancel else HttpResponse.code_network_error
                })
            }

            override fun onResponse(call: Call, response: Response) {
                val body = try {
                    response.body?.string()
                } catch (e: IOException) {
                    response.close()
                    onFailure(call, e)
                    return
                }
                callback(HttpResponse().apply {
                    code = response.code
                    bodyString = body
                })
                response.close()
            }
        })
        return handle
    }
}
