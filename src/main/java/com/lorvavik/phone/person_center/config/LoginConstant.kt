package com.lorvavik.phone.person_center.config

/**
 * Description:跟登陆登出相关的code
 */
object LoginConstant {
    //用户认证，审核中状态
    val code_under_review = 310040
    //用户认证，未通过状态
    val code_examine_failed = 310041
}
