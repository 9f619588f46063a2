/*
 * Callbacks the presenter uses to drive the loading dialog and report outcomes.
 */
package com.lorvavik.phone.person_center.updatepwd

interface UpdatePwdView {
    fun showDialog()
    fun dismissDialog()
    fun requestUpadtePwdSuccess()
    fun requestUpadtePwdFailure(code: Int?, msg: String?)
    fun requestEncryptKeyFailure(code: Int?,msg:String?)
}
