package com.lorvavik.phone.commons.views.webview

import android.os.Build
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.lorvavik.phone.commons.account.AccountManger
import com.lorvavik.phone.commons.utils.versionCode
import com.lorvavik.phone.commons.utils.versionName
import org.json.JSONObject

/**
 * js调用android的接口类
 *
 */
class JSInterface {

    private val TAG = "JSInterface"
    private val JS_OBJ = "okay"

    /**
     * 获取app相关参数
     */
    private fun provideJsonToJS(): String {
        val jsonObject = JSONObject()
        jsonObject.put("vs", Build.VERSION.RELEASE)
        jsonObject.put("vc", versionCode)
        jsonObject.put("vn", versionName)
        jsonObject.put("os", "Android")
        jsonObject.put("uid", AccountManger.uid)
        jsonObject.put("token", AccountManger.token)

        return jsonObject.toString()
    }

    /**
     * 绑定js的接口，供js代码调用本地原生方法
     * @param view
     */
    fun bindWebView(view: WebView) {
        val js = object {

            /**
             * 供js调用的消息接口，目前返回一个空操作
             * @param msgID
             * @param str1
             * @param str2
             */
            @JavascriptInterface
            fun sendMessage(msgID: Int, str1: String, str2: String): () -> Unit {
                return {}
            }

            /**
             * 获取app相关参数
             */
            @JavascriptInterface
            fun getJsonData(): String {
                return provideJsonToJS()
            }
        }

        view.addJavascriptInterface(js, JS_OBJ)
    }

}
