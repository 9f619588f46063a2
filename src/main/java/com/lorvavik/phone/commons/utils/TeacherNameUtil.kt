/*
 * Validates a name after trimming. The checks run in a fixed order: blank, shorter than 2, longer
 * than 7, then not all Chinese. The first failing check's code is returned, or null when the name
 * is valid.
 */
package com.lorvavik.phone.commons.utils

/**
 * desc: 姓名的输入合法性校验
 **/
object TeacherNameUtil {

    /**
     * 名字长度最大限制
     */
    val Max_Length = 7

    /**
     * 名字长度最小限制
     */
    val Min_length = 2
    /**
     * 姓名为空
     */
    val TEACHER_NAME_EMPTY = 1

    /**
     * 姓名长度不足
     */
    val TEACHER_NAME_NOT_ENOUGH = 2

    /**
     * 非纯中文
     */
    val TEACHER_NAME_NOT_CHINESE = 3

    /**
     * 姓名长度太长
     */
    val TEACHER_NAME_TOO_LONG = 4


    fun checkTeacherName(tn: String): Int? {
        // Length limits apply to the trimmed text and are inclusive. A name of 2 to 7 characters
        // passes, and a one-letter Latin name returns TEACHER_NAME_NOT_ENOUGH, not NOT_CHINESE.
        val name = tn.trim()
        //1.姓名为空
        if (name.isBlank()) return TEACHER_NAME_EMPTY
        //2.姓名长度不足
        if (name.length < Min_length) return TEACHER_NAME_NOT_ENOUGH
        //3.姓名太长
        if (name.length > Max_Length) return TEACHER_NAME_TOO_LONG
        //4.姓名非中文
        if (!name.onlyChinese()) return TEACHER_NAME_NOT_CHINESE
        return null
    }
}
