/*
 * Replaces the message of JSON results whose code marks an expired token, for every call except
 * the token refresh path. intercept proceeds first, then reads a textual body into bytes, parses
 * it as BaseResponseResult and checks the code. A match gets a new message and body and goes to
 * tokenExpiredCallback; otherwise the same bytes are rewrapped. isPlaintext and getCharset decide
 * whether and how those bytes are decoded.
 */
package com.lorvavik.phone.commons.net.interceptor

import com.lzy.okgo.utils.IOUtils
import com.lorvavik.phone.commons.json.GsonUtils
import com.lorvavik.phone.commons.net.callback.TokenExpiredCallback
import com.lorvavik.phone.commons.net.model.BaseResponseResult
import java.nio.charset.Charset
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.internal.http.promisesBody

class TokenInterceptor(val tokenExpiredCallback: TokenExpiredCallback?) : Interceptor {

    private val UTF8 = Charset.forName("UTF-8")
    /**
     * Business code the parsed result must carry for the expired-token branch to run.
     */
    val TOKEN_EXPIRED = 310007

    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        var response = chain.proceed(request)
        if (!shouldIntercept(request)) {
            return response
        }
        val newResponse = response.newBuilder().build()
        val responseBody = newResponse.body
        if (responseBody != null && response.promisesBody()) {
            if (isPlaintext(responseBody.contentType())) {
                try {
                    // Reading drains the stream, so each branch below gives the response a new
                    // body built from these bytes.
                    val bytes = IOUtils.toByteArray(responseBody.byteStream())
                    val mediaType = responseBody.contentType()
                    val charset = getCharset(mediaType)

                    val baseResponseResult = GsonUtils.fromJson(String(bytes, charset), BaseResponseResult::class.java)
                    if (baseResponseResult?.code == TOKEN_EXPIRED) {
                        baseResponseResult.message = "登录状态已失效，请重新登录"

                        val body = GsonUtils.toJson(baseResponseResult).toResponseBody(mediaType)
                        // 重置body
                        response = response.newBuilder()
                            .body(body)
                            .build()
                        // When the callback is absent or returns null, the thrown
                        // NullPointerException is swallowed by the catch below, so the already
                        // rewritten response is returned.
                        return tokenExpiredCallback?.proceed(response) ?: throw NullPointerException()
                    } else {
                        // 重置body
                        val body = bytes.toResponseBody(mediaType)
                        response = response.newBuilder()
                                .body(body)
                                .build()
                    }
                } catch (e: Exception) {
                    // 此处可以拦截所有的异常，直接返回当前的response对象
                }
            }
        }
        return response
    }

    private fun isPlaintext(mediaType: MediaType?): Boolean {
        if (mediaType == null) {
            return false
        }

        // text开头的可以直接设置到body中
        if (mediaType.type == "text") {
            return true
        }

        // Subtype如果包含以下任意可以设置到body中
        val subtype = mediaType.subtype
        if (subtype != null) {
            val lowerCase = subtype.toLowerCase()
            // Matches substrings, so application/json and application/problem+json both count as
            // plain text, while image/png does not.
            return (
                lowerCase.contains("x-www-form-urlencoded") ||
                lowerCase.contains("json") ||
                lowerCase.contains("xml") ||
                lowerCase.contains("html")
            )
        }
        return false
    }

    private fun getCharset(mediaType: MediaType?): Charset {
        // Uses the charset parameter when present, e.g. GBK for application/json; charset=GBK, and
        // UTF-8 otherwise.
        return mediaType?.charset(UTF8) ?: UTF8
    }

    /**
     * 配置的不拦截的接口
     */
    private fun shouldIntercept(request: Request): Boolean {
        // Only the URL path is compared, so query strings do not affect the match.
        val urlPath = request.url.toUrl().path
        if (urlPath.endsWith("/user/refresh_token")) {
            return false
        }
        return true
    }
}
