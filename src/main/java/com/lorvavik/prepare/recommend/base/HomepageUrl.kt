/*
 * Builds absolute endpoint URLs by joining paths onto OKUrls.app_domain. Each value is computed
 * once, when HomepageUrl is first accessed.
 */
package com.lorvavik.prepare.recommend.base

import com.lorvavik.phone.commons.net.urls.OKUrls

object HomepageUrl {
    /**
     * Every URL below is built from this single captured domain, so the domain in effect at first
     * access is the one used in all of them.
     */
    val SERVER_BASE_URL = OKUrls.app_domain
    val URL_GET_SOURCE = SERVER_BASE_URL.plus("api/t_app/homepage/list_resource")
    val URL_OBSERVE_RES = "${SERVER_BASE_URL}api/t_app/observatory/list_resource"
    val URL_RES_FAVORITE = "${SERVER_BASE_URL}api/t_app/resource/favoriteOrCancel"
    val URL_GET_LAST_DIRECTORY = SERVER_BASE_URL.plus("api/t_app/homepage/get_last_trace")
    val URL_CLASS_GET_SOURCE = SERVER_BASE_URL.plus("/api/t_app/classroom/list_resource")
    val class_list = SERVER_BASE_URL.plus("api/t_app/publish/get_publish_target_list")
    val cancel_reason_list = SERVER_BASE_URL.plus("api/t_app/publish/cancel_publish_confirm")
    val cancel_publish = SERVER_BASE_URL.plus("api/t_app/publish/cancel_publish")
    val publish_list_by_target = SERVER_BASE_URL.plus("api/t_app/publish/get_publish_list_by_target")
}
