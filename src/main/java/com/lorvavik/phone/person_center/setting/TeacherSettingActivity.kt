/*
 * Runs a settings screen: the title bar's back action closes it, one button opens AboutActivity,
 * and another button, shown only while a token exists, confirms and then posts a logout request.
 * The confirmation dialog passes the current uid to requestNetWorkData together with a callback.
 * That callback runs only if the server call succeeds, and it clears the stored account, opens the
 * login screen and calls AccountUtil.clearActivity, in that order. A failed call only shows a
 * toast and leaves the stored account untouched.
 */
package com.lorvavik.phone.person_center.setting

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.lorvavik.commonbusiness.listeners.onBlockClick
import com.lorvavik.okaytitlebar.TitleBar
import com.lorvavik.phone.commons.account.AccountManger
import com.lorvavik.phone.commons.account.AccountUtil
import com.lorvavik.phone.commons.json.GsonUtils
import com.lorvavik.phone.commons.net.convert.JsonCallback
import com.lorvavik.phone.commons.net.exception.ExceptionHandle
import com.lorvavik.phone.commons.net.exception.ServerException
import com.lorvavik.phone.commons.net.model.BaseResponseWrapper
import com.lorvavik.phone.person_center.R
import com.lorvavik.phone.person_center.loginaccount.LoginAccountActivity
import com.lorvavik.phone.person_center.net.Urls
import com.lorvavik.teacher.phone.widgets.library.toast.ToastCompat

class TeacherSettingActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_teacher_setting)
        val titleBar = findViewById<TitleBar>(R.id.titleBar)
        titleBar.setOnNavigationBackListener {
            finish()
        }

        val aboutUsButton: TextView = findViewById(R.id.aboutUsButton)
        aboutUsButton.onBlockClick {
            startActivity(Intent(this, AboutActivity::class.java))
        }

        val signUpButton: TextView = findViewById(R.id.signUpButton)
        // The token is checked once, in onCreate, so the button's visibility does not change if
        // the token is set or cleared while this screen stays open.
        signUpButton.visibility = if (AccountManger.token == null) View.GONE else View.VISIBLE
        signUpButton.onBlockClick {
            AlertDialog.Builder(this)
                .setMessage(R.string.user_sign_up_hint)
                .setPositiveButton(R.string.user_sign_up) { _, _ ->
                    requestNetWorkData(AccountManger.uid) {
                        // The account is cleared before the login screen starts, so the login
                        // screen opens with no stored account info.
                        AccountManger.clearAccountInfo()

                        LoginAccountActivity.startLogin(this)

                        AccountUtil.clearActivity()
                    }
                }
                .setNegativeButton(android.R.string.cancel) { dialog, _ ->
                    dialog.dismiss()
                }
                .show()
        }
    }

    /**
     * Builds a one-key JSON body from uid and sends the current token as a header. It calls
     * condition only from onSuccess, so the caller's cleanup never runs after a network or server
     * error.
     */
    private fun requestNetWorkData(uid: String?, condition: () -> Unit) {
        val model: MutableMap<String, String?> = mutableMapOf()
        model["uid"] = uid
        OkGo.post<BaseResponseWrapper<Void>>(Urls.User.URL_USER_LOGOUT)
                .tag(this)
                .headers("token", AccountManger.token)
                .upJson(GsonUtils.toJson(model))
                .execute(object : JsonCallback<BaseResponseWrapper<Void>>() {
                    override fun onSuccess(response: Response<BaseResponseWrapper<Void>>) {
                        condition()
                    }

                    override fun onError(response: Response<BaseResponseWrapper<Void>>) {
                        val exception: Throwable? = response.exception
                        // A ServerException already carries a displayMessage to show. Any other
                        // throwable, including a null one, is first turned into a displayable
                        // message by ExceptionHandle.handleException.
                        if (exception is ServerException) {
                            ToastCompat.customToast(applicationContext, exception.displayMessage)
                        } else {
                            val exceptionHandle =
                                    ExceptionHandle.handleException(response.exception)
                            ToastCompat.customToast(applicationContext, exceptionHandle.displayMessage)
                        }
                    }
                })
    }
}
