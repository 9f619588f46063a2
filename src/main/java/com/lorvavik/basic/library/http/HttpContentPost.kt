package com.lorvavik.basic.library.http

import java.io.File
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class HttpContentPost(baseInfo: HttpRequestBase) : HttpRequestAble(baseInfo) {

    /**
     * At most one of bytesBody, stringBody and fileBody is non-null, because each body overload clears the
     * other two.
     */
    private var bytesBody: ByteArray? = null
    private var stringBody: String? = null
    private var fileBody: File? = null

    private var mediaType: MediaType? = null

    /**
     * 设置字节数组作为 post 的消息体
     * */
    fun body(data: ByteArray): HttpContentPost {
        this.bytesBody = data
        this.stringBody = null
        this.fileBody = null
        return this
    }

    /**
     * 设置字符串作为 post 的消息体
     * */
    fun body(data: String): HttpContentPost {
        this.bytesBody = null
        this.stringBody = data
        this.fileBody = null
        return this
    }

    /**
     * 设置文件作为 post 的消息体
     * */
    fun body(data: File): HttpContentPost {
        this.bytesBody = null
        this.stringBody = null
        this.fileBody = data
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
     * Checks bytesBody, then stringBody, then fileBody. Returns null, meaning no body, when none was set.
     */
    override fun getRequestBody(): RequestBody? {
        var requestBody: RequestBody? = null

        if (bytesBody != null) {
            requestBody = bytesBody!!.toRequestBody(mediaType)
        }
        if (requestBody == null && stringBody != null) {
            requestBody = stringBody!!.toRequestBody(mediaType)
        }
        if (requestBody == null && fileBody != null) {
            requestBody = fileBody!!.asRequestBody(mediaType)
        }
        return requestBody
    }

    override fun getMethod() = "POST"
}
