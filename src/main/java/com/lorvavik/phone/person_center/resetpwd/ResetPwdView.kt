/*
 * Callbacks the reset presenter uses to drive its progress dialog and report each step's outcome.
 */
package com.lorvavik.phone.person_center.resetpwd

interface ResetPwdView {

    fun requestEncryptKeyFailure(code: Int?, msg: String?)

    fun requestUpadtePwdSuccess()
    fun requestUpadtePwdFailure(code: Int?, msg: String?)

    fun showDialog()
    fun dismissDialog()

}
