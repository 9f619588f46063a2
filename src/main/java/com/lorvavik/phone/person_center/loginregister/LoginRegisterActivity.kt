/*
 * A phone login and registration screen: the user enters a phone number, requests a verification
 * code, types the code and proceeds to the teacher-info page once the code validates. onCreate
 * finds the views, attaches the listeners, then creates the presenter; all listeners reach the
 * presenter through safe calls at click time. The presenter answers through an anonymous view that
 * shows toasts and the loading dialog, starts the countdown or launches the next page. The
 * isCountDown flag is shared between the countdown callbacks and the text watchers, so typing
 * cannot reactivate the send-code text mid-countdown. The presenter is released in onDestroy.
 */
package com.lorvavik.phone.person_center.loginregister

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.lorvavik.basic.library.widget.asActivity
import com.lorvavik.basic.library.widget.setOnClickListenerPreventFast
import com.lorvavik.commonbusiness.listeners.onBlockClick
import com.lorvavik.okaytitlebar.TitleBar
import com.lorvavik.phone.commons.views.webview.PrivacyProtocolWebBrowserActivity
import com.lorvavik.phone.commons.widgets.BigButton
import com.lorvavik.phone.commons.widgets.dialogutil.dismissLoading
import com.lorvavik.phone.commons.widgets.dialogutil.showLoading
import com.lorvavik.phone.person_center.R
import com.lorvavik.phone.person_center.net.Urls
import com.lorvavik.phone.person_center.register.CompleteTeacherInfoPage
import com.lorvavik.phone.person_center.utils.ToastUtil
import com.lorvavik.phone.person_center.utils.toastOnNetworkError
import com.lorvavik.phone.person_center.view.input.TextField1
import com.lorvavik.phone.person_center.view.input.TextFieldVerifyCode

class LoginRegisterActivity : AppCompatActivity() {

    private var titleBar: TitleBar? = null

    private var tf_phone: TextField1? = null

    private var tfv_code: TextFieldVerifyCode? = null

    /**
     * True from a successful code send until the countdown's end callback runs; while true,
     * updateVerifyCodeBtnStatus keeps the send-code text negative.
     */
    private var isCountDown = false

    private var next: BigButton? = null

    private var presenter: LoginRegisterPresenter? = null

    companion object {

        fun launch(context: Context) {
            val intent = Intent(context, LoginRegisterActivity::class.java)
            // A context that is not an activity, such as the application context, cannot start an
            // activity without FLAG_ACTIVITY_NEW_TASK.
            if (context.asActivity() == null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_register)
        initView()
        initListener()
        initPresenter()
    }

    private fun initPresenter() {
        presenter = LoginRegisterPresenter()
        presenter?.setView(object : LoginRegisterView {
            override fun sendVerificationCodeSuccess() {
                ToastUtil.toast(this@LoginRegisterActivity, getString(R.string.person_center_verifycode_issend))
                // Counts down from 60. The end callback restores the send-code text from the
                // current phone length and then clears the flag. Setting the flag after this call
                // is harmless because handleCountDownEndVerifyCodeStatus never reads it.
                tfv_code?.startCountDown(60, Runnable {
                    handleCountDownEndVerifyCodeStatus()
                    isCountDown = false
                })
                isCountDown = true
            }

            override fun sendVerificationCodeFailure(code: Int?, msg: String?) {
                // Undoes the disabling done when the send text was clicked, so the user can retry
                // after a failed request.
                tfv_code?.rightText?.isEnabled = true
                toastOnNetworkError(msg)
            }

            override fun validateVerificationCodeSuccess() {
                // The phone number passed on is whatever the phone field holds at this moment.
                CompleteTeacherInfoPage.launch(this@LoginRegisterActivity, tf_phone?.input?.text?.toString()!!)
            }

            override fun validateVerificationCodeFailure(code: Int?, msg: String?) {
                toastOnNetworkError(msg)
            }

            override fun showDialog() {
                showLoading(this@LoginRegisterActivity)
            }

            override fun dismissDialog() {
                dismissLoading(this@LoginRegisterActivity)
            }

        })
    }

    /**
     * Runs when the countdown ends. For example, an 11-character phone makes the send text active,
     * while 10 characters make it negative and reset its label to the get-code string.
     */
    fun handleCountDownEndVerifyCodeStatus() {
        val phoneText = tf_phone?.input?.text?.toString()
        if (phoneText != null && phoneText.length == 11) {
            this@LoginRegisterActivity.tfv_code?.setTextActive()
        } else {
            this@LoginRegisterActivity.tfv_code?.setTextNegative()
            tfv_code?.setRightText(getString(R.string.person_center_get_verify))
        }
    }

    private fun initView() {
        titleBar = findViewById(R.id.titleBar)
        next = findViewById(R.id.btn_next)
        tf_phone = findViewById(R.id.tf_phone)
        tfv_code = findViewById(R.id.tfv_code)
    }

    private fun initListener() {
        titleBar?.setOnNavigationBackListener {
            this.finish()
        }
        findViewById<TextView>(R.id.privacy).onBlockClick {
            PrivacyProtocolWebBrowserActivity.startActivity(this@LoginRegisterActivity, Urls.User.URL_PRIVACY_PROTOCOL)
        }
        findViewById<TextView>(R.id.user_protocol).onBlockClick {
            PrivacyProtocolWebBrowserActivity.startActivity(this@LoginRegisterActivity, Urls.User.URL_USER_ARGUMENT)
        }
        tfv_code?.setTextClickListener(View.OnClickListener {
            // The right text is disabled right after the request so repeated taps cannot send
            // again before a reply. Only the failure callback re-enables it; on success the
            // countdown takes over.
            presenter?.requestVerificationCode(tf_phone?.input?.text?.toString())
            tfv_code?.rightText?.isEnabled = false
        })

        next?.setOnClickListenerPreventFast {
            // 检查用户协议是否勾选
            if (!isPrivacyAgreed()) {
                showPrivacyAgreementHint()
                return@setOnClickListenerPreventFast
            }
            presenter?.requestValidateVerificationCode(tf_phone?.input?.text?.toString(), tfv_code?.input?.text?.toString())
        }

        tf_phone?.input?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // A phone change affects both the send-code text and the next button, while a code
                // change only affects next.
                updateVerifyCodeBtnStatus()
                updateNextBtnStatus()
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        tfv_code?.input?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updateNextBtnStatus()
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

    }

    /**
     * 检查隐私协议是否已勾选
     */
    private fun isPrivacyAgreed(): Boolean {
        val checkBox = findViewById<CheckBox>(R.id.checkbox_agree)
        return checkBox.isChecked
    }

    /**
     * 显示隐私协议未勾选提示
     */
    private fun showPrivacyAgreementHint() {
        ToastUtil.toast(this, "请阅读并勾选协议")
    }

    /**
     * The send text is active only when the phone is exactly 11 characters and no countdown runs.
     * For example, 11 characters during a countdown stay negative; a null text gives a null
     * length, so it is also negative.
     */
    fun updateVerifyCodeBtnStatus() {
        val currentText = tf_phone?.input?.text?.toString()
        if (currentText?.length == 11) {
            if (!isCountDown) {
                this@LoginRegisterActivity.tfv_code?.setTextActive()
            } else {
                this@LoginRegisterActivity.tfv_code?.setTextNegative()
            }
        } else {
            this@LoginRegisterActivity.tfv_code?.setTextNegative()
        }
    }

    fun updateNextBtnStatus() {
        val currentText = tf_phone?.input?.text?.toString()
        // Requires exactly 11 phone characters and 4 code characters; 11 and 3 leave next
        // disabled, and any null text compares false.
        next?.isEnabled = currentText?.length == 11 && tfv_code?.input?.text?.toString()?.length == 4

    }

    override fun onDestroy() {
        super.onDestroy()
        // Lets the presenter release its work once the screen is gone.
        presenter?.ondestroy()
    }

}
