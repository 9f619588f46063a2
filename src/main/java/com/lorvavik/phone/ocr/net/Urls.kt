/*
 * Builds each endpoint URL by appending an API path to one base URL, which is read from ServerApi
 * once when Urls is initialized.
 */
package com.lorvavik.phone.ocr.net

object Urls {
    val SERVER_BASE_URL: String = ServerApi.baseUrl

    object Emotion {
        val REPORT_LIST: String = SERVER_BASE_URL + "api/t_app/learning_report/list"
        val DISTRIBUTION: String = SERVER_BASE_URL + "api/t_app/learning_report/distribution"
    }

    object User {
        /**
         * These endpoints are var, unlike the Emotion ones, so callers can reassign them at run
         * time.
         */
        var ANSWER_CARD = SERVER_BASE_URL + "api/t_app/task/answer_card_detail_qr"
        var QINIU_TOKEN = SERVER_BASE_URL + "api/t_app/task/qiniu_token"
        var UPLOAD_ANSWER_CARD = SERVER_BASE_URL + "api/t_app/task/upload_answer_card"
        var ANSWER_CARD_DETAIL = SERVER_BASE_URL + "api/t_app/task/publish_answer_card_detail"
    }
}
