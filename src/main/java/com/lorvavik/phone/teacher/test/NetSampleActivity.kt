/*
 * A vertical screen with one button and a text view that first shows the host address. Each tap
 * posts an empty JSON body, with the stored token as a header, to the user info path on that host,
 * tagged with this activity. The name from the answer, or the display message ExceptionHandle
 * derives from the error, then replaces the text. Requests still carrying the tag are cancelled
 * when the activity is destroyed.
 */
package com.lorvavik.phone.teacher.test

import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.lorvavik.phone.commons.account.AccountManger
import com.lorvavik.phone.commons.bean.AccountBean
import com.lorvavik.phone.commons.net.convert.JsonCallback
import com.lorvavik.phone.commons.net.exception.ExceptionHandle
import com.lorvavik.phone.commons.net.model.BaseResponseWrapper
import com.lorvavik.phone.commons.net.urls.OKUrls

/** Sample of the net layer: asks the current host for the signed-in user and shows the answer. */
class NetSampleActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val result = TextView(this).apply { text = OKUrls.app_domain }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(Button(context).apply {
                text = "请求用户信息"
                setOnClickListener {
                    // The path is appended with no separator, so the host string has to end in a
                    // slash for the URL to be well formed.
                    OkGo.post<BaseResponseWrapper<AccountBean>>("${OKUrls.app_domain}api/t_app/user/info")
                        .tag(this@NetSampleActivity)
                        .headers("token", AccountManger.getToken())
                        .upJson("{}")
                        .execute(object : JsonCallback<BaseResponseWrapper<AccountBean>>() {
                            override fun onSuccess(response: Response<BaseResponseWrapper<AccountBean>>) {
                                // A missing data field sets null text, which shows as empty.
                                result.text = response.body().data?.name
                            }

                            override fun onError(response: Response<BaseResponseWrapper<AccountBean>>) {
                                result.text = ExceptionHandle.handleException(response.exception).displayMessage
                            }
                        })
                }
            })
            addView(result)
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // This cancels by the same tag given to every request above.
        OkGo.getInstance().cancelTag(this)
    }
}
