/*
 * Builds a form-encoded POST body from a string map, or sends no body when the map is missing or
 * empty.
 */
package com.lorvavik.basic.library.http

import okhttp3.FormBody
import okhttp3.RequestBody

class HttpFormPost(baseInfo: HttpRequestBase) : HttpRequestAble(baseInfo) {

    private var params: HttpStringMap? = null

    fun params(params: HttpStringMap): HttpFormPost {
        this.params = params
        return this
    }

    override fun getRequestBody(): RequestBody? {
        // Null or empty params give a null body rather than an empty form.
        if (params.isNullOrEmpty()) return null

        val formBuilder = FormBody.Builder().apply {
            params!!.forEach { (k, v) ->
                add(k, v)
            }
        }
        return formBuilder.build()
    }

    override fun getMethod() = "POST"
}
