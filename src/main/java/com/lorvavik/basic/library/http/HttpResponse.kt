/*
 * Carries a status code and body text; the constants -1 and -2 mark a network error and a
 * cancelled task.
 */
package com.lorvavik.basic.library.http

class HttpResponse {
    var code = 0
    var bodyString: String? = null

    companion object {
        /** 网络错误  */
        val code_network_error = -1
        /** 任务被取消  */
        val code_task_cancel = -2
    }
}
