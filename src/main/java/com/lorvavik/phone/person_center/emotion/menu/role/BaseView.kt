package com.lorvavik.phone.person_center.emotion.menu.role

interface BaseView {
    /**
     * 网络请求出错，type 为出错的查询类型
     */
    fun onNetError(throwable: Throwable, type: Int)

    /**
     * Type codes passed to onNetError to tell which query failed. 1 and 2 are school queries, 3
     * and 4 class master, 5 subject teacher.
     */
    companion object {
        /**
         * 校长 获取年级列表
         */
        const val SCHOOLMASTER_GET_GRADE = 1

        /**
         * 校长 获取科目列表
         */
        const val SCHOOLMASTER_GET_SUBJECT = 2

        /**
         * 班主任 返回班级列表
         */
        const val CLASSMATE_GET_GRADE = 3

        /**
         * 班主任 返回班级科目列表
         */
        const val CLASSMATE_GET_SUBJECT = 4

        /**
         * 科任老师 返回班级列表
         */
        const val SUBJECT_GET_GRADE = 5
    }
}
