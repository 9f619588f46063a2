/*
 * Rewrites each request that has a body and no Content-Encoding header so OkHttp streams the body
 * through gzip, and marks it with that header.
 */
package com.lorvavik.commonbusiness.net.interceptor

import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.Response
import okio.BufferedSink
import okio.GzipSink
import okio.buffer

/**
 * Sends request bodies gzip-compressed (Content-Encoding: gzip), unless the request already names
 * an encoding.
 */
class HttpGzipInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val body = request.body
        if (body == null || request.header("Content-Encoding") != null) {
            return chain.proceed(request)
        }
        val gzipped = object : RequestBody() {
            override fun contentType(): MediaType? = body.contentType()

            // The compressed size is unknown until it is written, so -1 tells OkHttp the length is
            // unknown and the body goes out without a fixed Content-Length.
            override fun contentLength() = -1L

            override fun writeTo(sink: BufferedSink) {
                val gzipSink = GzipSink(sink).buffer()
                body.writeTo(gzipSink)
                // Closing finishes the gzip stream and writes its trailer; without it the receiver
                // gets a truncated gzip body.
                gzipSink.close()
            }
        }
        // method keeps the original verb while it swaps in the gzip body.
        return chain.proceed(
            request.newBuilder()
                .header("Content-Encoding", "gzip")
                .method(request.method, gzipped)
                .build()
        )
    }
}
