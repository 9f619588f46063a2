/*
 * Wraps one shared OkHttp client: initClient must run before url or cancel, otherwise reading the
 * lateinit client throws.
 */
package com.lorvavik.basic.library.http

import okhttp3.OkHttpClient

object HttpClient {

    private lateinit var client: OkHttpClient

    fun initClient(config: HttpClientInitConfig) {
        client = config.buildClient()
    }

    fun url(url: String)
            = HttpRequestBase(client, url)

    /**
     * 取消某个 tag 相关的所有 http 请求
     * */
    fun cancel(tag: Any) {
        // Queued calls are checked before running ones, and a call matches only when its request
        // tag equals the given tag.
        client.dispatcher.queuedCalls().forEach {
            if (it.request().tag() == tag) {
                it.cancel()
            }
        }
        client.dispatcher.runningCalls().forEach {
            if (it.request().tag() == tag) {
                it.cancel()
            }
        }
    }
}
