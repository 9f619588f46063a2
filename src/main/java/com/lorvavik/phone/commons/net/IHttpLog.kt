package com.lorvavik.phone.commons.net

/**
 * Where HttpLogInterceptor writes its lines.
 */
interface IHttpLog {
    fun d(tag: String, msg: String)

    fun e(msg: String)

    fun e(tag: String, msg: String)
}
