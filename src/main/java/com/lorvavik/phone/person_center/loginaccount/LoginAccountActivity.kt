/*
 * Login screen for an account and password. onCreate builds and starts the presenter, fills in the
 * account last saved by LoginInfoUtil, and wires up the login, forgotten-password, phone-login and
 * register links. login checks that both fields are filled, then passes them to the presenter
 * together with actions for accounts that are under review or rejected. The presenter reports back
 * through loginSuccess or loginFailed, and it is released in onDestroy.
 */
package com.lorvavik.phone.person_center.loginaccount

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.lorvavik.commonbusiness.listeners.onBlockClick
import com.lorvavik.phone.commons.bean.AccountBean
import com.lorvavik.phone.commons.widgets.BigButton
import com.lorvavik.phone.person_center.R
import com.lorvavik.phone.person_center.forgetpwd.ForgetPwdActivity
import com.lorvavik.phone.person_center.loginphone.LoginPhoneActivity
import com.lorvavik.phone.person_center.loginregister.LoginRegisterActivity
import com.lorvavik.phone.person_center.register.examine.RegisterFailedPage
import com.lorvavik.phone.person_center.register.examine.RegisterUnderReviewPage
import com.lorvavik.phone.person_center.utils.LoginInfoUtil
import com.lorvavik.phone.person_center.utils.LoginRuleLimitUtil
import com.lorvavik.phone.person_center.utils.ToastUtil
import com.lorvavik.phone.person_center.utils.toastOnNetworkError

/**
 * 账号密码登录界面
 */
class LoginAccountActivity : AppCompatActivity(), LoginContract.ILoginView {
    lateinit var etAccount: EditText
    lateinit var etPwd: EditText
    lateinit var btnLogin: BigButton
    lateinit var presenter: LoginPresenter

    companion object {
        @JvmStatic
        fun startLogin(ctx: Context) {
            val intent = Intent(ctx, LoginAccountActivity::class.java)
            // Tagged "Login" so AccountUtil.clearLoginActivity closes it after login.
            intent.putExtra("activity.task", "Login")
            // A context that is not an activity has no task to place the new screen in, so Android
            // requires FLAG_ACTIVITY_NEW_TASK when starting an activity from it.
            if (ctx !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            ctx.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_account)
        // onStart is called here, not in the activity's onStart, so it runs once each time the
        // screen is created.
        presenter = LoginPresenter(this, this).also { it.onStart() }
        etAccount = findViewById(R.id.et_account)
        etPwd = findViewById(R.id.et_pwd)
        btnLogin = findViewById(R.id.btn_login)
        // Only the account is restored; nothing is put into the password field.
        LoginInfoUtil.getLoginInfo()?.accountId?.let { etAccount.setText(it) }
        btnLogin.onBlockClick { login() }
        findViewById<TextView>(R.id.tv_forget_pwd).onBlockClick { ForgetPwdActivity.launch(this) }
        findViewById<TextView>(R.id.tv_login_phone).onBlockClick { startActivity(Intent(this, LoginPhoneActivity::class.java)) }
        findViewById<TextView>(R.id.tv_register).onBlockClick { LoginRegisterActivity.launch(this) }
    }

    private fun login() {
        // The account is trimmed, so " abc " and "abc" log in the same way, but the password is
        // sent exactly as typed, spaces included.
        val account = etAccount.text.toString().trim()
        val pwd = etPwd.text.toString()
        if (account.isEmpty() || pwd.isEmpty()) {
            ToastUtil.toast(this, getString(R.string.person_center_input_account_pwd))
            return
        }
        // The two lambdas open the under-review page and the registration-failed page for this
        // account; the presenter decides which one, if either, runs.
        presenter.login(account, pwd, { RegisterUnderReviewPage.launch(account) }, { RegisterFailedPage.launch(account) })
    }

    override fun loginSuccess(accountBean: AccountBean) {
        // The account saved for the next pre-fill is the trimmed text in the field at the moment
        // of success, not a value taken from the returned bean.
        LoginInfoUtil.setAccountInfo(etAccount.text.toString().trim(), null)
        LoginRuleLimitUtil.handleLoginjumpByRule(accountBean)
    }

    override fun loginFailed(msg: String) {
        toastOnNetworkError(msg)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }
}
