/*
 * Describes a GET request: parameters go into the URL suffix through Util.buildGetParams, and no
 * request body is sent.
 */
package com.lorvavik.basic.library.http

import okhttp3.RequestBody

class HttpGet(baseInfo: HttpRequestBase) : HttpRequestAble(baseInfo) {

    private var params: HttpStringMap? = null

    override fun getUrlSuffix() = Util.buildGetParams(params)

    fun params(params: HttpStringMap): HttpGet {
        this.params = params
        return this
    }

    override fun getMethod(): String {
        return "GET"
    }

    override fun getRequestBody(): RequestBody? = null
}
