/*
 * Receives presenter callbacks: showDialog and dismissDialog bracket each request. The failure
 * methods get the server code and message, or nulls when no server result was parsed.
 */
package com.lorvavik.phone.person_center.loginregister

interface LoginRegisterView {

    fun showDialog()
    fun dismissDialog()
    fun sendVerificationCodeSuccess()
    fun sendVerificationCodeFailure(code: Int?, msg: String?)
    fun validateVerificationCodeSuccess()
    fun validateVerificationCodeFailure(code: Int?, msg: String?)
}
