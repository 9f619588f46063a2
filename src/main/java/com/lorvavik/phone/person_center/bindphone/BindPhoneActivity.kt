/*
 * Screen where the user binds a phone number by requesting a verification code and submitting it,
 * or skips straight to the main screen. onCreate looks up the views, attaches listeners, then
 * creates the presenter with an anonymous view that receives request results. The listeners read
 * the presenter only when clicked, so it is set by then. Text watchers on both fields recompute
 * whether the code-request text and the bind button are enabled. The isCountDown flag is shared
 * between the countdown callback and those checks.
 */
package com.lorvavik.phone.person_center.bindphone

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.lorvavik.basic.library.widget.asActivity
import com.lorvavik.basic.library.widget.setOnClickListenerPreventFast
import com.lorvavik.phone.commons.widgets.BigButton
import com.lorvavik.phone.commons.widgets.dialogutil.dismissLoading
import com.lorvavik.phone.commons.widgets.dialogutil.showLoading
import com.lorvavik.phone.person_center.R
import com.lorvavik.phone.person_center.utils.LoginRuleLimitUtil
import com.lorvavik.phone.person_center.utils.ToastUtil
import com.lorvavik.phone.person_center.utils.toastOnNetworkError
import com.lorvavik.phone.person_center.view.input.TextField1
import com.lorvavik.phone.person_center.view.input.TextFieldVerifyCode

class BindPhoneActivity : AppCompatActivity() {
    companion object {
        fun launch(context: Context) {
            Intent(context, BindPhoneActivity::class.java).apply {
                // Starting from a non-activity context needs a new task
                if (context.asActivity() == null) {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                context.startActivity(this)
            }
        }
    }

    private var bind: BigButton? = null
    internal var tf_phone: TextField1? = null
    internal var tfv_code: TextFieldVerifyCode? = null
    private var tvJump: TextView? = null
    private var presenter: BindPhonePresenter? = null
    /**
     * True from a successful code send until the countdown callback clears it; while true the
     * code-request text stays negative even for a valid phone length.
     */
    internal var isCountDown = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_phone)
        initView()
        initListener()
        initPresenter()

    }

    private fun initPresenter() {
        presenter = BindPhonePresenter()
        presenter?.setView(object : BindPhoneView {
            override fun sendVerificationCodeSuccess() {
                ToastUtil.toast(this@BindPhoneActivity, getString(R.string.person_center_verifycode_issend))
                // The callback runs when the countdown ends, restoring the code-request text from
                // the current phone length and then clearing the flag.
                tfv_code?.startCountDown(60) {
                    handleCountDownEndVerifyCodeStatus()
                    isCountDown = false
                }
                isCountDown = true
            }

            override fun sendVerificationCodeFailure(code: Int?, msg: String?) {
                // The click handler disabled the right text before sending, so a failure must
                // re-enable it for a retry.
                tfv_code?.rightText?.isEnabled = true
                msg.toastOnNetworkError()
            }

            override fun bindPhoneSuccess() {
                ToastUtil.toast(this@BindPhoneActivity, getString(R.string.person_center_bind_phone_success))
                // The bound number is read back from the field, stored, and then navigation to the
                // main screen follows.
                val phone = tf_phone?.input?.text?.toString()
                LoginRuleLimitUtil.updateAccountPhone(phone!!)
                LoginRuleLimitUtil.handleNormalToMainActivity()
            }

            override fun bindPhoneFailure(code: Int?, msg: String?) {
                msg.toastOnNetworkError()
            }

            override fun showDialog() {
                showLoading()
            }

            override fun dismissDialog() {
                dismissLoading()
            }

        })
    }

    /**
     * After a countdown, a phone entry of exactly 11 characters makes the text active again;
     * otherwise it goes negative and its label is reset to the get-code string.
     */
    internal fun handleCountDownEndVerifyCodeStatus() {
        val phone = tf_phone?.input?.text?.toString()
        if (phone != null && phone.length == 11) {
            tfv_code?.setTextActive()
        } else {
            tfv_code?.setTextNegative()
            tfv_code?.setRightText(getString(R.string.person_center_get_verify))
        }
    }

    private fun initView() {
        bind = findViewById(R.id.btn_bind)
        tf_phone = findViewById(R.id.tf_phone)
        tfv_code = findViewById(R.id.tfv_code)
        tvJump = findViewById(R.id.tv_jump)
    }

    private fun initListener() {
        tfv_code?.setTextClickListener(View.OnClickListener {
            val phone = tf_phone?.input?.text?.toString()
            presenter?.requestVerificationCode(phone)
            // Disabled at once so repeated taps don't send more requests; the success countdown or
            // the failure callback re-enables it.
            tfv_code?.rightText?.isEnabled = false
        })
        bind?.setOnClickListenerPreventFast {
            val phone = tf_phone?.input?.text?.toString()
            val verifyCode = tfv_code?.input?.text?.toString()
            presenter?.requestBindPhone(
              phone,
              verifyCode
            )
        }
        tf_phone?.input?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The phone length gates both the code request and the bind button.
                updateVerifyCodeBtnStatus()
                updateNextBtnStatus()
            }

        })
        tfv_code?.input?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The code field only affects the bind button.
                updateNextBtnStatus()
            }

        })
        tvJump?.setOnClickListenerPreventFast {
            LoginRuleLimitUtil.handleNormalToMainActivity()
        }
    }


    /**
     * Length is the only check: 11 characters with no countdown gives active; 11 characters during
     * a countdown or any other length (e.g. 10) gives negative.
     */
    fun updateVerifyCodeBtnStatus() {
        val phone = tf_phone?.input?.text?.toString()
        if (phone != null && phone.length == 11) {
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
     * E.g. a phone of 11 characters with a code of 4 characters enables the button; a 5-character
     * code disables it again.
     */
    fun updateNextBtnStatus() {
        val phone = tf_phone?.input?.text?.toString()
        val verifyCode = tfv_code?.input?.text?.toString()
        // Enabled only for an 11-digit phone number and a 4-digit code
        bind?.isEnabled = phone != null && phone.length == 11 && verifyCode != null && verifyCode.length == 4
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the presenter along with the activity.
        presenter?.ondestroy()
    }

    override fun onBackPressed() {
        // Back does not just finish this screen (super is not called); it goes to the main screen,
        // the same as the skip text.
        LoginRuleLimitUtil.handleNormalToMainActivity()
    }
}
