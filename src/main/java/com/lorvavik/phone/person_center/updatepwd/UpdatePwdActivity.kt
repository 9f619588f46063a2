/*
 * Screen where the user sets a new password. Input is filtered as it is typed, and the complete
 * button enables once the text reaches eight characters. A click validates the text and hands it
 * to UpdatePwdPresenter, which reports back through the anonymous UpdatePwdView built in
 * initPresenter. On success the screen saves account info, routes to phone binding or the main
 * screen, and finishes. onCreate runs initView before initListener because the listeners attach to
 * the views that initView looks up.
 */
package com.lorvavik.phone.person_center.updatepwd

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
import com.lorvavik.phone.commons.widgets.Ext
import com.lorvavik.phone.commons.widgets.dialogutil.dismissLoading
import com.lorvavik.phone.commons.widgets.dialogutil.showLoading
import com.lorvavik.phone.person_center.R
import com.lorvavik.phone.person_center.utils.LoginRuleLimitUtil
import com.lorvavik.phone.person_center.utils.ToastUtil
import com.lorvavik.phone.person_center.utils.toastOnNetworkError
import com.lorvavik.phone.person_center.view.input.TextField2

import java.util.regex.Pattern
import java.util.regex.PatternSyntaxException

class UpdatePwdActivity : AppCompatActivity() {
    private var titleBar: TitleBar? = null
    private var complete: BigButton? = null
    private var tfPwd: TextField2? = null
    private var presenter: UpdatePwdPresenter? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_pwd)
        initView()
        initListener()
        initPresenter()
    }

    private fun initPresenter() {
        presenter = UpdatePwdPresenter()
        // The loading dialog stays up from the key request until the password request ends, and
        // the presenter decides when each callback here fires.
        presenter?.view = object : UpdatePwdView{
            override fun requestEncryptKeyFailure(code: Int?, msg: String?) {
                toastOnNetworkError(msg)
            }
            override fun requestUpadtePwdSuccess() {
                ToastUtil.toast(this@UpdatePwdActivity, getString(R.string.person_center_update_pwd_success))
                LoginRuleLimitUtil.saveAccountInfo()
                checkIsBindPhone()
            }

            override fun requestUpadtePwdFailure(code: Int?, msg: String?) {
                toastOnNetworkError(msg)
            }

            override fun showDialog() {
                showLoading()
            }

            override fun dismissDialog() {
                dismissLoading()
            }

        }
    }
    private fun checkIsBindPhone() { //手机绑定相关--跳转首页
        // Binding is chosen only when both checks hold; otherwise the user goes straight to the
        // main screen, and the activity finishes in either branch.
        if(LoginRuleLimitUtil.isNeedBindPhone()&&LoginRuleLimitUtil.isInBindPhoneInterval()){  //需要绑定手机
            LoginRuleLimitUtil.handleBindPhone()
            finish()
        }else{  //直接到主界面
            LoginRuleLimitUtil.handleNormalToMainActivity()
            finish()
        }
    }

    private fun initView(){
        titleBar = findViewById(R.id.titleBar)
        complete = findViewById(R.id.btn_complete)
        tfPwd = findViewById(R.id.tf_pwd)

    }

    private fun initListener(){
        titleBar?.setOnNavigationBackListener {
            finish()
        }
        complete?.setOnClickListenerPreventFast {
            tfPwd?.input?.let { input -> Ext.hideSoftKeyboard(input) }
            // The text is read twice, once to validate and once for the request; a missing input
            // view throws here instead of skipping the check.
            if(isCodeLegal(tfPwd?.input?.text?.toString()?:throw  NullPointerException())){
                presenter?.requestEncryptKey(tfPwd?.input?.text?.toString())
            }else{
                ToastUtil.toast(this,getString(R.string.person_center_reset_pwd_hint))
            }

        }
        tfPwd?.input?.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // When the filter changes the text, setText fires this listener again with text that
            // is already filtered, so the second pass finds content equal to result and stops; the
            // cursor is then moved to the end.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val content=s.toString()
                val result=stringFilter(content)
                if (content != result) {
                    tfPwd?.input?.setText(result)
                    tfPwd?.input?.setSelection(result.length)
                }
                updateCompleteBtnStatus()
            }

        })
    }

    private fun updateCompleteBtnStatus(){
        complete?.let {
            val length: Int = tfPwd?.input?.text?.toString()?.length ?: throw NullPointerException()
            // Only length enables the button; the full rules run on click, so a 17-character entry
            // enables it but then fails isCodeLegal and shows the hint toast.
            it.isEnabled = length >= 8
        }
    }


    fun isCodeLegal(pwd:String):Boolean{
        if(TextUtils.isEmpty(pwd)) return false
        // The lookaheads need at least one digit, one lowercase and one uppercase ASCII letter,
        // and the whole trimmed string must be 8 to 16 characters: "Abcdefg1" passes, while
        // "abcdefg1" fails for lacking an uppercase letter.
        val regex =  "^(?=.*\\d)(?=.*[a-z])(?=.*[A-Z]).{8,16}$"
        val pattern  =  Pattern.compile(regex)
        val matcher  = pattern.matcher(pwd.trim())
        if (matcher.find()) {
            return true
        }
        return false
    }

    /***
     * 去除中文
     */
    @Throws(PatternSyntaxException::class)
    fun stringFilter(str :String):String {
        val regEx = "[\u4e00-\u9fa5]"
        val p = Pattern.compile(regEx)
        val m = p.matcher(str)
        // Every match is removed and surrounding whitespace is then trimmed, so typing a leading
        // or trailing space also makes onTextChanged rewrite the field.
        val result= m.replaceAll("")
        return result.trim()
    }


    companion object{
        fun launch(context: Context) {
            val intent = Intent(context, UpdatePwdActivity::class.java)
            val activity = context.asActivity()
            // a non-Activity context needs a new task to start the activity
            if (activity == null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

}
