/*
 * Screen where a user sets a new password for the phone number passed in the "phone" extra. Each
 * edit to the password field is filtered, which strips CJK ideographs and surrounding whitespace,
 * and then the complete button is re-enabled or disabled by length. A click validates the password
 * and, if legal, hands phone and password to the presenter's requestEncryptKey. Results come back
 * through the ResetPwdView built in initPresenter, which shows loading, toasts errors, or on
 * success toasts and opens LoginAccountActivity. The presenter is created after the listeners,
 * which works because the click handler reads it only when pressed.
 */
package com.lorvavik.phone.person_center.resetpwd

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import androidx.appcompat.app.AppCompatActivity
import com.lorvavik.basic.library.widget.asActivity
import com.lorvavik.basic.library.widget.setOnClickListenerPreventFast
import com.lorvavik.okaytitlebar.TitleBar
import com.lorvavik.phone.commons.widgets.BigButton
import com.lorvavik.phone.commons.widgets.dialogutil.dismissLoading
import com.lorvavik.phone.commons.widgets.dialogutil.showLoading
import com.lorvavik.phone.commons.widgets.hideSoftKeyboard
import com.lorvavik.phone.person_center.R
import com.lorvavik.phone.person_center.loginaccount.LoginAccountActivity
import com.lorvavik.phone.person_center.utils.ToastUtil
import com.lorvavik.phone.person_center.utils.toastOnNetworkError
import com.lorvavik.phone.person_center.view.input.TextField2
import java.util.regex.Pattern
import java.util.regex.PatternSyntaxException

/**
 * 设置新密码
 */
class ResetPwdActivity : AppCompatActivity() {
    private var titleBar: TitleBar? = null
    private var complete: BigButton? = null
    private var tfPwd: TextField2? = null
    private var phone: String? = null
    private var presenter: ResetPwdPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset_pwd)
        // A missing extra leaves phone null, and it is then sent as an empty string when the key
        // is requested.
        phone = intent.getStringExtra("phone")
        initView()
        initListener()
        initPresenter()
    }

    private fun initPresenter() {
        presenter = ResetPwdPresenter()
        presenter?.let { presenter ->
            presenter.setView(object : ResetPwdView {
                override fun showDialog() {
                    showLoading()
                }

                override fun dismissDialog() {
                    dismissLoading()
                }

                override fun requestUpadtePwdSuccess() {
                    ToastUtil.toast(this@ResetPwdActivity, getString(R.string.person_center_reset_pwd_success))
                    LoginAccountActivity.startLogin(this@ResetPwdActivity)
                }

                // Both failure callbacks pass only msg to toastOnNetworkError; the code is
                // ignored.
                override fun requestUpadtePwdFailure(code: Int?, msg: String?) {
                    toastOnNetworkError(msg);
                }

                override fun requestEncryptKeyFailure(code: Int?, msg: String?) {
                    toastOnNetworkError(msg);
                }

            })
        }
    }

    companion object {
        /**
         * 跳转到本界面
         */
        fun launch(
                context: Context,
                phone: String
        ) {
            val intent = Intent(context, ResetPwdActivity::class.java)
            // Starting an activity from a context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK, so the flag is added only when asActivity() finds none.
            if (context.asActivity() == null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            intent.putExtra("phone", phone)
            context.startActivity(intent)
        }
    }


    /**
     * 初始化View,
     */
    private fun initView() {
        titleBar = findViewById(R.id.titleBar)
        complete = findViewById(R.id.btn_complete)
        tfPwd = findViewById(R.id.tf_pwd)
    }

    /**
     * 初始化监听
     */
    private fun initListener() {
        titleBar?.setOnNavigationBackListener {
            finish()
        }

        complete?.setOnClickListenerPreventFast {
            tfPwd?.input?.hideSoftKeyboard()
            val pwd = tfPwd?.input?.text?.toString()!!
            // The button can already be enabled for a password that fails here: "abcdefg1" has
            // eight characters but no uppercase letter, so it gets the hint toast instead of a
            // request.
            if (isCodeLegal(pwd)) {
                presenter?.requestEncryptKey(phone ?: "", pwd)
            } else {
                //吐司
                ToastUtil.toast(this, getString(R.string.person_center_reset_pwd_hint))
            }
        }

        tfPwd?.input?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val str1 = s.toString()
                val str = stringFilter(str1) // 过滤掉输入中的中文字符

                // setText re-enters onTextChanged with the filtered text, and that second pass
                // finds no difference, so this runs once. setSelection then keeps the cursor at
                // the end instead of at index 0.
                if (str1 != str) { // 如果不相等，说明输入了中文字符或首尾空白
                    tfPwd?.input?.setText(str)
                    tfPwd?.input?.setSelection(str.length) //光标移动到最后
                }
                updateCompleteBtnStatus()
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }

    /**
     * 控制按钮状态
     */
    private fun updateCompleteBtnStatus() {
        // Only length gates the button, at eight or more characters; the digit, case and
        // 16-character rules are checked on click.
        complete?.isEnabled = tfPwd?.input?.text?.toString()?.length!! >= 8
    }

    /**
     * Returns true only when the trimmed password is 8 to 16 characters with at least one digit,
     * one lowercase and one uppercase letter. Empty input returns false before the regex. Because
     * the pattern is anchored, find must match the whole string: "Abcdefg1" passes, while an
     * 18-character password fails.
     */
    fun isCodeLegal(pwd: String): Boolean {
        var flag = false
        // 参数合法校验创建
        if (TextUtils.isEmpty(pwd)) {
            return flag
        }
        // 8-16位，至少包含一个数字、一个小写字母和一个大写字母
        val patternCode = Pattern.compile("^(?=.*\\d)(?=.*[a-z])(?=.*[A-Z]).{8,16}$")
        val matcher = patternCode.matcher(pwd.trim())

        if (matcher.find()) {
            flag = true
        }
        return flag
    }


    //去除中文字符及首尾空白
    @Throws(PatternSyntaxException::class)
    fun stringFilter(str: String): String {
        var str = str
        // For example, " ab中c " becomes "abc" after the ideograph is removed and the result is
        // trimmed.
        val regEx = "[\u4e00-\u9fa5]"
        val p = Pattern.compile(regEx)
        val m = p.matcher(str)
        str = m.replaceAll("").trim() //去除中文
        return str
    }
}
