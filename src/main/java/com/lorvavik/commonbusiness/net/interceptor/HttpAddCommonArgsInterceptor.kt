package com.lorvavik.commonbusiness.net.interceptor

import com.lorvavik.phone.commons.net.callback.CommonParamsAdapter
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Lets the adapter add the common headers, query parameters and (for requests with a body) post
 * parameters to every request.
 */
class HttpAddCommonArgsInterceptor(private val adapter: CommonParamsAdapter) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val builder = request.newBuilder()
        adapter.addHeader(builder)
        val urlBuilder = request.url.newBuilder()
        adapter.addQueryParams(request, urlBuilder)
        builder.url(urlBuilder.build())
        if (request.body != null) {
            adapter.addPostParams(request, builder)
        }
        return chain.proceed(builder.build())
    }
}
