package com.lorvavik.phone.person_center.forgetpwd

/**
 * 忘记密码
 */
interface ForgetPwdView {
    /**
     * The presenter calls these in pairs around each request.
     */
    fun showDialog()
    fun dismissDialog()

    /**
     * 获取短信验证码成功
     *
     */
    fun sendVerificationCodeSuccess()

    /**
     * 获取短信验证码失败
     *
     * @param code 错误码
     * @param msg 错误信息
     */
    fun sendVerificationCodeFailure(code: Int?, msg: String?)

    /**
     * 验证短信验证码成功
     *
     */
    fun validateVerificationCodeSuccess()

    /**
     * 验证短信验证码失败
     *
     * @param code 错误码
     * @param msg 错误信息
     */
    fun validateVerificationCodeFailure(code: Int?, msg: String?)

}
