/*
 * Holds the endpoint addresses that the person-center code posts to, built by appending fixed
 * paths to the base addresses from ServerApi. Urls reads both bases once, when it is first used.
 * Each nested object joins its paths to them when that object is itself first touched, so the
 * strings keep whatever the bases returned at that moment.
 */
package com.lorvavik.phone.person_center.net

object Urls {

    /**
     * Read from the getter once, at initialization, so while isMoco is false this is the app
     * domain. Every User and Emotion entry is this value plus a relative path such as
     * api/t_app/user/info.
     */
    val SERVER_BASE_URL = ServerApi.baseUrl

    val SERVER_H5_BASE_URL = ServerApi.h5BaseUrl

    /**
     * 用户相关
     */
    object User {
        /**
         * These entries are declared var, so callers can reassign the endpoint strings at run
         * time; the val entries below cannot be reassigned.
         */
        var GET_ENCRYPT = SERVER_BASE_URL + "api/t_app/user/encrypt_key"
        var ACCOUNT_LOGIN = SERVER_BASE_URL + "api/t_app/user/login_account"
        var PHONE_LOGIN = SERVER_BASE_URL + "api/t_app/user/login_verify_code"

        var GET_VERIFY = SERVER_BASE_URL + "api/t_app/user/verify_code"

        /**
         * 注销登录
         */
        val URL_USER_LOGOUT = SERVER_BASE_URL + "api/t_app/user/logout"
        /**
         * Agreement pages come from the H5 base, not the API base; only the config_sign value
         * differs between this entry and the privacy one below.
         */
        val URL_USER_ARGUMENT = (SERVER_H5_BASE_URL
                + "plusapi/pages/useragreement?config_sign=USER_PROTOCOL&product_id=4")
        val URL_PRIVACY_PROTOCOL = (SERVER_H5_BASE_URL
                + "plusapi/pages/useragreement?config_sign=PRIVACY_PROTOCOL&product_id=4")

        /**
         * 用户个人信息
         */
        var USER_INFO = SERVER_BASE_URL + "api/t_app/user/info"

        /**
         * 班级列表
         */
        var CLASS_LIST = SERVER_BASE_URL + "api/t_app/klass/klass_list"

        var SUBJECT_CLASS = SERVER_BASE_URL + "api/t_app/user/subject/class"
        var PRESIDENT_SUBJECT = SERVER_BASE_URL + "api/t_app/user/president/subject"
        var PRESIDENT_GRADLE = SERVER_BASE_URL + "api/t_app/user/president/grade"

        /**
         * 班主任授课学科和班级接口
         */
        var CLASSMASTER_SUBJECT = SERVER_BASE_URL + "api/t_app/user/classmaster/subject"
        var CLASSMASTER_CLASS = SERVER_BASE_URL + "api/t_app/user/classmaster/class"

        /**
         * 作答卡接口
         */
        var ANSWER_CARD = SERVER_BASE_URL + "api/t_app/task/answer_card_detail_qr"

        /**
         * 获取用户权限
         */
        var LOAD_PERMISSION = SERVER_BASE_URL + "api/t_app/user/permission"

        /**
         * 获取七牛token
         */
        var QINIU_TOKEN = SERVER_BASE_URL + "api/t_app/task/qiniu_token"

        /**
         * 获取任务信息
         */
        var PUBLISH_DETAIL_REPORT = SERVER_BASE_URL + "api/t_app/task/publish_detail_report"
        var ANSWER_CARD_LIST = SERVER_BASE_URL + "api/t_app/task/answer_card_list"

        /**
         * 上传作答卡
         */
        var UPLOAD_ANSWER_CARD = SERVER_BASE_URL + "api/t_app/task/upload_answer_card"

        /**
         * 作答卡详情
         */
        var ANSWER_CARD_DETAIL = SERVER_BASE_URL + "api/t_app/task/publish_answer_card_detail"

        /**
         * 生成二维码
         */
        var TOOLKIT_QR_CREATE = SERVER_BASE_URL + "api/teacherApp/toolkit/qr/create"
    }

    /**
     * 情绪相关
     */
    object Emotion {
        val DISTRIBUTION = SERVER_BASE_URL + "api/t_app/learning_report/distribution"

        val REPORT_LIST = SERVER_BASE_URL + "api/t_app/learning_report/list"
    }
}
