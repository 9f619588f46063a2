/*
 * Groups string keys and int codes shared across the app: action strings, activity tags together
 * with the subset of tags reachable without login, user storage keys, home page module codes, and
 * task report field keys.
 */
package com.lorvavik.phone.commons

object Constant {

    object Action {
        const val SubmitReport = "oktphone.person.center.submit.report"
        const val PUBLISH_HISTORY = "ktphone.prepare.task.TaskActivity"
    }

    object ActivityTag {
        const val main = "main"
        const val login = "Login"

        const val release = "release"
        const val detail = "detail"
        const val knowledge = "knowledge"

        /**
         * Only the Kotlin name has the trailing underscore; the value is "default". Every tag here
         * except login appears in noLoginList.
         */
        const val default_ = "default"
        //不需要登录的页面标签
        val noLoginList= arrayOf(release, main, detail, knowledge, default_)
    }

    object User {
        const val KEY = "User"
        const val answerCard = "answerCard"
    }

    // 首页模块
    object HomePageModel{
        const val common = 0
        const val prepareLessonsModule = 1
        const val classModule = 2

    }

    object TaskReport{
        const val ResId = "res_id"    //资源id
        const val ResType = "res_type" //资源类型
        const val PublishId = "publish_id" //发布id
        const val FileType = "file_type" //文件类型
        const val AnswerFlag = "answer_flag" //是否需要上传答题卡
    }
}
