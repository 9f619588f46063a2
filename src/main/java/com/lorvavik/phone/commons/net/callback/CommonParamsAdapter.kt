package com.lorvavik.phone.commons.net.callback

import okhttp3.HttpUrl
import okhttp3.Request

/**
 * What HttpAddCommonArgsInterceptor adds to every request: headers, query parameters and, for
 * requests with a body, post parameters.
 */
interface CommonParamsAdapter {
    fun addHeader(builder: Request.Builder)

    fun addQueryParams(request: Request, builder: HttpUrl.Builder)

    fun addPostParams(request: Request, builder: Request.Builder)
}
