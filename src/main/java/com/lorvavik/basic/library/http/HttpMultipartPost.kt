/*
 * Builds a multipart form POST body from uploaded files and string parameters, with file parts
 * added before parameter parts.
 */
package com.lorvavik.basic.library.http

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class HttpMultipartPost(baseInfo: HttpRequestBase) : HttpRequestAble(baseInfo) {

    private var params: HttpStringMap? = null
    private var files: List<UploadFileInfo>? = null

    fun params(params: HttpStringMap): HttpMultipartPost {
        this.params = params
        return this
    }

    fun files(files: List<UploadFileInfo>): HttpMultipartPost {
        this.files = files
        return this
    }

    override fun getRequestBody(): RequestBody? {

        // No body is produced only when both files and params are null or empty; either one alone
        // yields a multipart body.
        if (files.isNullOrEmpty() && params.isNullOrEmpty()) return null

        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)

        files?.forEach {
            // Each file entry needs a non-null key, and bytes or file set, or the !! throws a
            // NullPointerException.
            val key = it.key!!
            val fileName = it.fileName
            val requestBody = when {
                // Bytes are used when present; otherwise the file is read as the part content.
                it.bytes != null -> it.bytes!!.toRequestBody()
                else -> it.file!!.asRequestBody()
            }
            builder.addFormDataPart(key, fileName, requestBody)
        }

        params?.entries?.forEach {
            builder.addFormDataPart(it.key, it.value)
        }

        return builder.build()
    }

    override fun getMethod(): String {
        return "POST"
    }
}
