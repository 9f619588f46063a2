/*
 * Screen where the user enters a phone number and a verification code before resetting a password.
 * Text watchers on the two inputs keep the get-code text and the next button in step with the
 * input lengths. Clicks go to a ForgetPwdPresenter, which answers through a ForgetPwdActivityView
 * wrapper that reaches back into this activity's internal fields. isCountDown is shared with that
 * wrapper: it stays true while the resend countdown runs and keeps the get-code text inactive.
 */
package com.lorvavik.phone.person_center.forgetpwd

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.lorvavik.basic.library.widget.asActivity
import com.lorvavik.basic.library.widget.setOnClickListenerPreventFast
import com.lorvavik.okaytitlebar.TitleBar
import com.lorvavik.phone.commons.widgets.BigButton
import com.lorvavik.phone.person_center.R
import com.lorvavik.phone.person_center.resetpwd.ResetPwdActivity
import com.lorvavik.phone.person_center.view.input.TextField1
import com.lorvavik.phone.person_center.view.input.TextFieldVerifyCode

/**
 * 找回密码入口
 */
class ForgetPwdActivity : AppCompatActivity() {

    companion object {
        fun launch(context: Context) {
            val intent = Intent(context, ForgetPwdActivity::class.java)
            if (context.asActivity() == null) {
                //如果不是activity 需要加flag
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    /**
     * Written only by ForgetPwdActivityView: it is set true once the countdown starts and false
     * when it ends.
     */
    internal var isCountDown = false

    private var titleBar: TitleBar? = null
    private var next: BigButton? = null
    /**
     * Internal so that ForgetPwdActivityView can read the phone and drive the code field.
     */
    internal var tf_phone: TextField1? = null
    internal var tfv_code: TextFieldVerifyCode? = null

    private var presenter: ForgetPwdPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forget_pwd)
        initView()
        initListener()
        // The listeners are registered before the presenter exists. This works because each one
        // reads presenter through ?. at click time, not at registration.
        initPresenter()
    }

    private fun initPresenter() {
        presenter = ForgetPwdPresenter()
        presenter?.setView(ForgetPwdActivityView(this))
    }

    /**
     * Runs when the countdown finishes. A valid 11-character phone makes the code text clickable
     * again. Otherwise the text goes inactive and its label goes back to the get-code string.
     */
    internal fun handleCountDownEndVerifyCodeStatus() {
        if (tf_phone?.getInput()?.getText()?.toString()?.length == 11) {
            tfv_code?.setTextActive()
        } else {
            tfv_code?.setTextNegative()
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
        titleBar?.setOnNavigationBackListener(View.OnClickListener {
            finish()
        })
        next?.setOnClickListenerPreventFast {
            ResetPwdActivity.launch(this, "")
        }
        tfv_code?.setTextClickListener(View.OnClickListener {
            presenter?.requestVerificationCode(tf_phone?.getInput()?.getText()?.toString())
            // Blocks repeat requests right after a tap. ForgetPwdActivityView enables the text
            // again only on failure; on success the countdown takes over.
            tfv_code?.getRightText()?.isEnabled = false
        })
        // On success, the view wrapper opens ResetPwdActivity with the phone number.
        next?.setOnClickListenerPreventFast {
            presenter?.requestValidateVerificationCode(
                tf_phone?.getInput()?.getText()?.toString(),
                tfv_code?.getInput()?.getText()?.toString()
            )
        }

        tf_phone?.getInput()?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(charSequence: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Phone edits can change both the code text and the next button.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updateVerifyCodeBtnStatus()
                updateNextBtnStatus()
            }

        })

        tfv_code?.getInput()?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(charSequence: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Code edits affect only the next button.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updateNextBtnStatus()
            }

        })
    }

    /**
     * Example: 11 characters and no countdown gives active; 11 characters during a countdown gives
     * inactive; 10 characters gives inactive.
     */
    fun updateVerifyCodeBtnStatus() {
        if (tf_phone?.getInput()?.getText()?.toString()?.length == 11) {
            if (!isCountDown) {
                tfv_code?.setTextActive()
            } else {
                tfv_code?.setTextNegative()
            }
        } else {
            tfv_code?.setTextNegative()
        }
    }

    /**
     * Both lengths must match exactly. For example, an 11-character phone with a 3-character code
     * leaves next disabled, and a 12-character phone does too.
     */
    fun updateNextBtnStatus() {
        next?.let {
            val phoneOk = tf_phone?.getInput()?.getText()?.toString()?.length == 11
            val codeOk = tfv_code?.getInput()?.getText()?.toString()?.length == 4
            it.isEnabled = phoneOk && codeOk
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.ondestroy()
    }
}
