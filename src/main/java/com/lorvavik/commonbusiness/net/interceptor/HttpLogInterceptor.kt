package com.lorvavik.commonbusiness.net.interceptor

import com.lorvavik.phone.commons.net.IHttpLog
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.Response
import okio.Buffer

/**
 * Logs each request (method, url, headers, body) and its answer (status, time, body) through log;
 * a failed call is logged as an error and rethrown.
 */
class HttpLogInterceptor(private val log: IHttpLog) : Interceptor {

    private val tag = "HttpLog"

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val body = request.body?.let { b ->
            // Only text bodies are shown; files and multipart parts are named by size.
            val type = b.contentType()
            if (type != null && (type.subtype.contains("json") || type.type == "text")) {
                Buffer().also { b.writeTo(it) }.readUtf8()
            } else {
                "(${b.contentLength()} bytes)"
            }
        }
        log.d(tag, "--> ${request.method} ${request.url}\n${request.headers}${body ?: ""}")
        val start = System.nanoTime()
        val response = try {
            chain.proceed(request)
        } catch (e: Exception) {
            log.e(tag, "<-- HTTP FAILED ${request.url}: $e")
            throw e
        }
        val ms = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start)
        val text = response.peekBody(64 * 1024L).string()
        log.d(tag, "<-- ${response.code} ${request.url} (${ms}ms)\n$text")
        return response
    }
}
