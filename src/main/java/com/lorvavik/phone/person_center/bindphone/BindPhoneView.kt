/*
 * Callbacks the presenter drives: a progress dialog around each request, then one success or
 * failure per request.
 */
package com.lorvavik.phone.person_center.bindphone

/**
 * 包名: com.lorvavik.phone.person_center.bindphone
 */
interface BindPhoneView {
    fun showDialog()
    fun dismissDialog()
    fun sendVerificationCodeSuccess()
    fun sendVerificationCodeFailure(code: Int?, msg: String?)
    fun bindPhoneSuccess()
    fun bindPhoneFailure(code: Int?, msg: String?)
}
