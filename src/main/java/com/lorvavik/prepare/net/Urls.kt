/*
 * Builds endpoint addresses by appending fixed paths to the base address that Urls reads from
 * ServerApi when it initializes.
 */
package com.lorvavik.prepare.net

object Urls {
    /**
     * Read once at initialization, and every Release address below is built from this copy.
     */
    val SERVER_BASE_URL = ServerApi.baseUrl

    object Release {
        val URL_GET_GRADE = SERVER_BASE_URL + "api/t_app/klass/klass_list"
        val URL_PUBLISH_LESSON = SERVER_BASE_URL + "api/t_app/publish/publish_class"
        val URL_PUBLISH_TASK = SERVER_BASE_URL + "api/t_app/publish/publish_other"
        val URL_REMOTE_PERMISSION = SERVER_BASE_URL + "api/t_app/publish/get_remote_live_permission"
        val URL_RESOURCE_INFO = SERVER_BASE_URL + "api/t_app/resource/get_resource_detail"
        val URL_LESSON_DETAIL = SERVER_BASE_URL + "api/t_app/resource/get_coursepackage_detail"
        val GET_RESOURCE_DETAIL = SERVER_BASE_URL + "api/t_app/resource/get_resource_detail"
        /**
         * These are var, so callers can reassign them at run time.
         */
        var LIST_SYSTEM_INDEX = SERVER_BASE_URL + "api/t_app/homepage/list_system_index"
        var LIST_INDEX_BY_SYSTEM = SERVER_BASE_URL + "api/t_app/homepage/list_index_by_system"
        var H5_PAGE_PROJECTION = SERVER_BASE_URL+"teacher-h5/page/projection.html?"
        /**
         * Unlike the others, this is not built on the base address.
         */
        var TAOBAO_TB_OPEN = "tbopen://m.taobao.com"
    }
}
