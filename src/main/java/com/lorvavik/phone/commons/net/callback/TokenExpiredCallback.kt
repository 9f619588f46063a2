/*
 * Hook that TokenInterceptor calls with the rewritten expired-token response; by default it
 * returns null.
 */
package com.lorvavik.phone.commons.net.callback

import okhttp3.Response

interface TokenExpiredCallback {
    /**
     * Token失效,需要检查Token登录状态。
     * return null时拦截器返回已改写提示信息的response,否则返回此方法的response
     */
    fun proceed(response: Response): Response? {
        return null
    }
}
