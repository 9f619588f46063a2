/*
 * Builds the task endpoint URLs by appending fixed paths to OKUrls.app_domain, read once when the
 * object initialises.
 */
package com.lorvavik.prepare.task

import com.lorvavik.phone.commons.net.urls.OKUrls

object TaskUrls {
    val SERVER_BASE_URL: String = OKUrls.app_domain
    val TASK_LIST = SERVER_BASE_URL + "/api/t_app/task/publish_list"
    val TASK_DETAIL = SERVER_BASE_URL + "/api/t_app/task/publish_detail"
}
