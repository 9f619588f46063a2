/*
 * Drives the phone-number login screen, where the user enters a phone number, requests an SMS
 * verification code and then logs in with it. Watchers from EditViewController show or hide the
 * clear icons and enable the get-code and login buttons as the fields change. A 60-second
 * CountDownTimer keeps the get-code button disabled after a code is sent. Clicks go to
 * LoginPhonePresenter, which answers through the ILoginPhoneView callbacks. The trace number
 * delivered with a sent code is kept in traceNum and sent back with the login request. When login
 * opens the under-review or rejected page, the form is wiped on the next onStop.
 */
package com.lorvavik.phone.person_center.loginphone

import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.lorvavik.commonbusiness.listeners.onBlockClick
import com.lorvavik.okaytitlebar.TitleBar
import com.lorvavik.phone.commons.bean.AccountBean
import com.lorvavik.phone.commons.views.webview.PrivacyProtocolWebBrowserActivity
import com.lorvavik.phone.commons.widgets.BigButton
import com.lorvavik.phone.person_center.R
import com.lorvavik.phone.person_center.net.Urls
import com.lorvavik.phone.person_center.register.examine.RegisterFailedPage
import com.lorvavik.phone.person_center.register.examine.RegisterUnderReviewPage
import com.lorvavik.phone.person_center.utils.LoginInfoUtil
import com.lorvavik.phone.person_center.utils.LoginRuleLimitUtil
import com.lorvavik.phone.person_center.utils.ToastUtil
import com.lorvavik.phone.person_center.utils.toastOnNetworkError
import com.lorvavik.phone.person_center.viewcontroller.EditViewController

/**
 *<pre>
 * desp : 手机登录界面
 *</pre>
 */
class LoginPhoneActivity:AppCompatActivity(), View.OnClickListener, LoginPhoneContract.ILoginPhoneView {
    var tmpCountDownTimer: CountDownTimer? = null
    /**
     * Trace number from the last successful code request; it is passed to presenter.login next to
     * the typed code.
     */
    var traceNum: String = ""
    lateinit var btnLogin: BigButton
    lateinit var etPhone: EditText
    lateinit var etVerify: EditText
    lateinit var ivClearAccount: ImageView
    lateinit var ivClearCode: ImageView
    lateinit var tvGetVerify: TextView
    lateinit var presenter: LoginPhonePresenter
    var countDownTimer: CountDownTimer? = null
    /**
     * True while the countdown runs; checkGetVerifyStatus keeps the get-code button disabled while
     * it is set.
     */
    var isCountIng =false
    /**
     * Set when login opens the under-review or rejected page, so that onStop clears the form once
     * that page covers this one.
     */
    var needResetOnStop = false

    companion object {
        val CAN_SEE_REGULAR = "1"
        val VERIFY_REGULAR = "4"
        val PHONE_REGULAR = "11"
    }

    /**
     * Stores the trace number and starts the 60-second countdown, disabling the button so that no
     * second code can be requested until onFinish.
     */
    override fun getVerifySuccess(traceNum: String) {
        ToastUtil.toast(this, getString(R.string.person_center_verifycode_issend))
        this.traceNum = traceNum
        tvGetVerify.isEnabled = false
        countDownTimer?.start()
        isCountIng = true
    }

    /**
     * Drops the stored trace number, stops the countdown and restores the button text and enabled
     * state, so the user can ask for a new code at once.
     */
    override fun getVerifyError(msg: String) {
        this.traceNum = ""
        toastOnNetworkError(msg)
        this.countDownTimer?.cancel()
        this.tmpCountDownTimer?.cancel()
        tvGetVerify.text = getString(R.string.person_center_get_verify)
        tvGetVerify.isEnabled = true
    }

    /**
     * Passes the account to LoginRuleLimitUtil to choose the next screen, then hands the typed
     * phone number to LoginInfoUtil.setAccountInfo.
     */
    override fun loginPhoneSuccess(accountBean: AccountBean) {
        LoginRuleLimitUtil.handleLoginjumpByRule(accountBean)
        LoginInfoUtil.setAccountInfo(null,etPhone.text.toString())
    }

    override fun loginPhoneFailed(msg: String) {
        toastOnNetworkError(msg)
    }

    /**
     * The order matters: the presenter exists before any listener can fire, and initViewId must
     * assign the lateinit views before initViewEvent reads them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_with_phone)
        preStart()
        initViewId()
        initViewEvent()
    }

    private fun preStart(){
        presenter = LoginPhonePresenter(this,this).also {
            it.onStart()
        }
    }

    private fun initViewId(){
        etPhone = findViewById(R.id.et_account_number)
        etVerify = findViewById(R.id.et_get_verify)
        ivClearAccount = findViewById(R.id.iv_clear_account)
        btnLogin = findViewById(R.id.btn_login)
        tvGetVerify = findViewById(R.id.tv_get_verify)
        ivClearCode = findViewById(R.id.iv_clear_code)

        ivClearAccount.setOnClickListener(this)
        btnLogin.setOnClickListener(this)
        tvGetVerify.setOnClickListener(this)
        ivClearCode.setOnClickListener(this)
        EditViewController.showSoftInput()
    }

    fun initViewEvent() {
        // Both buttons start disabled; the watchers and checkGetVerifyStatus enable them once the
        // input qualifies.
        btnLogin.isEnabled = false
        tvGetVerify.isEnabled = false
        tvGetVerify.text = getString(R.string.person_center_get_verify)

        ivClearAccount.visibility = View.INVISIBLE
        ivClearCode.visibility = View.INVISIBLE
        EditViewController.watchEditTextChange(
            etPhone,
            CAN_SEE_REGULAR,
            object : EditViewController.IEditChangeListener {
                override fun onChange(canUse: Boolean) {
                    if(canUse){
                        ivClearAccount.visibility= View.VISIBLE
                    }else{
                        ivClearAccount.visibility= View.INVISIBLE
                    }
                }
            }
        )

        EditViewController.watchEditTextChange(
            etPhone,
            PHONE_REGULAR,
            object : EditViewController.IEditChangeListener {
                override fun onChange(canUse: Boolean) {
                    checkGetVerifyStatus()
                }
            }
        )

        EditViewController.watchEditTextChange(
            etVerify,
            VERIFY_REGULAR,
            object : EditViewController.IEditChangeListener {
                override fun onChange(canUse: Boolean) {
                    ivClearCode.visibility = if (etVerify.text.isNotEmpty()) View.VISIBLE else View.INVISIBLE
                }
            }
        )

        // A single watcher over both fields, so the login button is enabled only from the result
        // it reports for the phone and code fields together.
        EditViewController.watchEditTextChange(
            mutableListOf(
                Triple(etPhone, PHONE_REGULAR,false),
                Triple(etVerify, VERIFY_REGULAR,false)
            ),
            object : EditViewController.IEditChangeListener {
                override fun onChange(canUse: Boolean) {
                    btnLogin.isEnabled = canUse
                }
            }
        )

        // Counts 60 seconds in 1-second ticks, and each tick shows whole seconds left; for
        // example, 59500 ms left shows 59.
        countDownTimer =object : CountDownTimer(60000,1000) {
            override fun onTick(millisUntilFinished: Long) {
                tvGetVerify.text = getString(R.string.sms_count_down,millisUntilFinished/1000)
            }

            override fun onFinish() {
                isCountIng = false
                checkGetVerifyStatus()
            }
        }

        // Prefills a saved phone number and moves the cursor past its last digit, so the user can
        // edit it straight away.
        LoginInfoUtil.getLoginInfo()?.phoneNum?.let {
            if (it.isNotEmpty()) {
                etPhone.setText(it)
                etPhone.setSelection((etPhone.text.length))
            }
        }

        // Sets the get-code button from whatever is now in the phone field, including a prefilled
        // number.
        checkGetVerifyStatus()

        findViewById<TitleBar>(R.id.titleBar).let { titleBar ->
            titleBar.setOnNavigationBackListener {
                finish()
            }
        }

        findViewById<TextView>(R.id.privacy).onBlockClick {
            PrivacyProtocolWebBrowserActivity.startActivity(this, Urls.User.URL_PRIVACY_PROTOCOL)
        }
        findViewById<TextView>(R.id.user_protocol).onBlockClick {
            PrivacyProtocolWebBrowserActivity.startActivity(this, Urls.User.URL_USER_ARGUMENT)
        }

    }

    override fun onClick(v: View) {
        when(v.id){
            R.id.iv_clear_account->{
                etPhone.setText(null)
            }
            R.id.tv_get_verify->{
                // Only an 11-character phone number is sent; any other length shows a hint
                // instead.
                if (etPhone.text.length == 11) {
                    presenter.getVerify(etPhone.text.toString())
                    // Clears any earlier trace number; getVerifySuccess stores the one that
                    // belongs to the new code.
                    traceNum=""
                } else {
                    ToastUtil.toast(this, getString(R.string.input_right_phone_num))
                }
            }
            R.id.btn_login->{
                login()
            }
            R.id.iv_clear_code->{
                etVerify.setText("")
            }
        }
    }

    private fun login() {
        // Login is blocked until the agreement checkbox is ticked, and the presenter is not called
        // at all.
        if (!isPrivacyAgreed()) {
            showPrivacyAgreementHint()
            return
        }

        val phone = etPhone.text.toString()

        // The two lambdas handle an account under review and a rejected one; each opens its page
        // and flags the form for reset on stop.
        presenter.login(
            phone,
            traceNum,
            etVerify.text.toString(),
            {
                // 待审核
                RegisterUnderReviewPage.launch(phone)
                needResetOnStop = true
            },
            {
                // 拒绝
                RegisterFailedPage.launch(phone)
                needResetOnStop = true
            },
        )

    }

    private fun isPrivacyAgreed(): Boolean {
        val checkbox = findViewById<CheckBox>(R.id.checkbox_agree)
        return checkbox.isChecked
    }

    private fun showPrivacyAgreementHint() {
        ToastUtil.toast(this, "请阅读并勾选协议")
    }


    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
        // Cancels the countdown so that its ticks no longer update this screen's views after it is
        // destroyed.
        countDownTimer?.cancel()
    }

    /**
     * While counting, the button stays disabled and keeps its countdown text. Otherwise it is
     * enabled only for an 11-character phone number and gets its normal label back, so a 10-digit
     * number leaves it disabled.
     */
    private fun checkGetVerifyStatus() {
        if(isCountIng){
            tvGetVerify.isEnabled = false
        }else{
            tvGetVerify.isEnabled = etPhone.text?.toString()?.length == 11
            tvGetVerify.text = getString(R.string.person_center_get_verify)
        }
    }

    override fun onStop() {
        super.onStop()
        // The flag is cleared before reset, so the form is wiped only once for each review or
        // rejection page that opens.
        if (needResetOnStop) {
            needResetOnStop = false
            reset()
        }
    }

    /**
     * 完全重置页面状态
     */
    private fun reset() {
        // Returns the form to its first state: both fields and the checkbox are cleared, the
        // countdown is stopped and the get-code button is disabled until a valid number is typed
        // again.
        traceNum = ""
        etPhone.setText(null)
        etVerify.setText(null)
        findViewById<CheckBox>(R.id.checkbox_agree).setChecked(false)

        countDownTimer?.cancel()
        tmpCountDownTimer?.cancel()
        tvGetVerify.text = getString(R.string.person_center_get_verify)
        tvGetVerify.isEnabled = false
        etPhone.requestFocus()
        isCountIng = false
    }
}
