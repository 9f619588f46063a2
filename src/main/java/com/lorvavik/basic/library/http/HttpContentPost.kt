package com.lorvavik.basic.library.http

import java.io.File
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class HttpContentPost(baseInfo: HttpRequestBase) : HttpRequestAble(baseInfo) {

    /**
     * At most one of data1, data2 and data3 is non-null, because each body overload clears the
     * other two.
     */
    private var data1: ByteArray? = null
    private var data2: String? = null
    private var data3: File? = null

    private var mediaType: MediaType? = null

    /**
     * 设置字节数组作为 post 的消息体
     * */
    fun body(data: ByteArray): HttpContentPost {
        this.data1 = data
        this.data2 = null
        this.data3 = null
        return this
    }

    /**
     * 设置字符串作为 post 的消息体
     * */
    fun body(data: String): HttpContentPost {
        this.data1 = null
        this.data2 = data
        this.data3 = null
        return this
    }

    /**
     * 设置文件作为 post 的消息体
     * */
    fun body(data: File): HttpContentPost {
        this.data1 = null
        this.data2 = null
        this.data3 = data
        return this
    }

    fun mediaType(type: String): HttpContentPost {
        // A type string that cannot be parsed gives null, so the body is sent without a content
        // type.
        this.mediaType = type.toMediaTypeOrNull()
        return this
    }

    fun mediaType(type: MediaType): HttpContentPost {
        this.mediaType = type
        return this
    }

    /**
     * Checks data1, then data2, then data3. Returns null, meaning no body, when none was set.
     */
    override fun getRequestBody(): RequestBody? {
        var requestBody: RequestBody? = null

        if (data1 != null) {
            requestBody = data1!!.toRequestBody(mediaType)
        }
        if (requestBody == null && data2 != null) {
            requestBody = data2!!.toRequestBody(mediaType)
        }
        if (requestBody == null && data3 != null) {
            requestBody = data3!!.asRequestBody(mediaType)
        }
        return requestBody
    }

    override fun getMethod() = "POST"
}
