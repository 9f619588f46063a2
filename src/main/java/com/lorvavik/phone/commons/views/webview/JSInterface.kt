package com.lorvavik.phone.commons.views.webview

import android.net.Uri
import android.os.Build
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.lorvavik.phone.commons.account.AccountManger
import com.lorvavik.phone.commons.net.urls.OKUrls
import com.lorvavik.phone.commons.utils.versionCode
import com.lorvavik.phone.commons.utils.versionName
import org.json.JSONObject
import java.util.concurrent.FutureTask

/**
 * js调用android的接口类
 *
 */
class JSInterface {

    private val TAG = "JSInterface"
    private val JS_OBJ = "okay"

    /**
     * 获取app相关参数
     * The account (uid, token) goes only to a page from the app's own h5 host.
     */
    private fun provideJsonToJS(pageUrl: String?): String {
        val jsonObject = JSONObject()
        jsonObject.put("vs", Build.VERSION.RELEASE)
        jsonObject.put("vc", versionCode)
        jsonObject.put("vn", versionName)
        jsonObject.put("os", "Android")
        val page = Uri.parse(pageUrl ?: "")
        val h5 = Uri.parse(OKUrls.h5_domain)
        if (page.scheme == h5.scheme && page.authority == h5.authority) {
            jsonObject.put("uid", AccountManger.uid)
            jsonObject.put("token", AccountManger.token)
        }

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
                // Script calls come in on a background thread; the WebView is read on its own.
                val pageUrl = FutureTask { view.url }.also { view.post(it) }.get()
                return provideJsonToJS(pageUrl)
            }
        }

        view.addJavascriptInterface(js, JS_OBJ)
    }

}
