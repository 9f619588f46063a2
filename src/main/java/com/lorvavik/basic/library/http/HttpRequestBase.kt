package com.lorvavik.basic.library.http

import okhttp3.OkHttpClient

/**
 * The client and url of one request; choose its kind with get/formPost/contentPost/multipartPost.
 */
class HttpRequestBase(internal val client: OkHttpClient, internal val url: String) {

    fun get() = HttpGet(this)

    fun formPost() = HttpFormPost(this)

    fun contentPost() = HttpContentPost(this)

    fun multipartPost() = HttpMultipartPost(this)
}
