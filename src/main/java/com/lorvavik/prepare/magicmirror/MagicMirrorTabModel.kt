/*
 * Builds and enqueues the OkHttp requests for the magic mirror tab: reading and saving the last
 * selected U and K resources, reading the homepage last directory, and checking remote lesson
 * permission. Every request is an asynchronous POST with a JSON body from HttpParams and the
 * account token as a header. Each response goes to a dedicated Callback class that parses it and
 * calls the caller's lambdas on HttpClient.handler. The get methods report back through success
 * and failed, while the report methods expect no answer.
 */
package com.lorvavik.prepare.magicmirror

import com.lorvavik.phone.commons.account.AccountManger
import com.lorvavik.phone.commons.net.HttpClient
import com.lorvavik.phone.commons.net.HttpParams
import com.lorvavik.phone.commons.net.urls.OKUrls
import com.lorvavik.prepare.beans.LastSelectedCatalogBean
import com.lorvavik.prepare.magicmirror.bean.MirrorLastUResp
import com.lorvavik.prepare.recommend.base.HomepageUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class MagicMirrorTabModel {

    /**
     * Includes this instance's hashCode, so the requests it tags are tied to the model that issued
     * them.
     */
    val httpTag = "${hashCode()}_MagicMirrorTabModel"

    fun getLastU(success: (data: MirrorLastUResp.MirrorLastUBean?) -> Unit, failed: (code: Int?, msg: String?) -> Unit) {
        val url = OKUrls.app_domain + "api/t_app/resource/u/get"
        val params = HttpParams()
        // A null token is sent as an empty "token" header rather than left out. The body is
        // whatever HttpParams.toString produces with no entries added.
        val request = Request.Builder()
                .url(url)
                .post(params.toString().toRequestBody("application/json;charset=utf-8".toMediaTypeOrNull()))
                .tag(httpTag)
                .addHeader("token", AccountManger.getToken() ?: "")
                .build()
        // The argument order flips here: the callback constructor takes failed first, then
        // success.
        HttpClient.client.newCall(request).enqueue(GetLastUCallback(failed, success))
    }

    fun reportLastU(bean: MirrorLastUResp.MirrorLastUBean) {
        val url = OKUrls.app_domain + "api/t_app/resource/u/set"
        val params = HttpParams()
        // The bean is serialized with fastjson and re-parsed into an org.json JSONObject before
        // being stored under "data".
        params.put("data", JSONObject(com.alibaba.fastjson.JSON.toJSONString(bean)))
        val request = Request.Builder()
                .url(url)
                .post(params.toString().toRequestBody("application/json;charset=utf-8".toMediaTypeOrNull()))
                .tag(httpTag)
                .addHeader("token", AccountManger.getToken() ?: "")
                .build()
        // Nothing is returned to the caller; ReportLastUCallback only prints errors.
        HttpClient.client.newCall(request).enqueue(ReportLastUCallback())
    }

    fun getLastK(success: (data: LastSelectedCatalogBean?) -> Unit, failed: (code: Int?, msg: String?) -> Unit) {
        val url = OKUrls.app_domain + "api/t_app/resource/k/get"
        val params = HttpParams()
        val request = Request.Builder()
                .url(url)
                .post(params.toString().toRequestBody("application/json;charset=utf-8".toMediaTypeOrNull()))
                .tag(httpTag)
                .addHeader("token", AccountManger.getToken() ?: "")
                .build()
        HttpClient.client.newCall(request).enqueue(GetLastKCallback(failed, success))
    }

    fun reportLastK(bean: LastSelectedCatalogBean) {
        val url = OKUrls.app_domain + "api/t_app/resource/k/set"
        val params = HttpParams()
        params.put("data", JSONObject(com.alibaba.fastjson.JSON.toJSONString(bean)))
        val request = Request.Builder()
                .url(url)
                .post(params.toString().toRequestBody("application/json;charset=utf-8".toMediaTypeOrNull()))
                .tag(httpTag)
                .addHeader("token", AccountManger.getToken() ?: "")
                .build()
        HttpClient.client.newCall(request).enqueue(ReportLastKCallback())
    }

    /**
     * Fetches the last selected catalog from the homepage "last directory" endpoint.
     */
    fun getObservatoryK(success: (data: LastSelectedCatalogBean?) -> Unit, failed: (code: Int?, msg: String?) -> Unit) {
        // Unlike the other methods, this URL comes from HomepageUrl rather than from
        // OKUrls.app_domain.
        val url = HomepageUrl.URL_GET_LAST_DIRECTORY
        val params = HttpParams()
        val request = Request.Builder()
                .url(url)
                .post(params.toString().toRequestBody("application/json;charset=utf-8".toMediaTypeOrNull()))
                .tag(httpTag)
                .addHeader("token", AccountManger.getToken() ?: "")
                .build()
        HttpClient.client.newCall(request).enqueue(GetObservatoryKCallback(failed, success))
    }

    fun getRemoteLessonPermission(success: (isDistance: Boolean) -> Unit, failed : (code: Int?, msg: String?) -> Unit){
        val url = OKUrls.app_domain + "api/t_app/publish/get_remote_live_permission"
        val params = HttpParams()
        // This request is built with tag(null), so it does not carry httpTag.
        val request = Request.Builder()
                .url(url)
                .post(params.toString().toRequestBody("application/json;charset=utf-8".toMediaTypeOrNull()))
                .tag(null)
                .addHeader("token", AccountManger.getToken() ?: "")
                .build()
        // failed fills both the error slot and the missing-data slot, so a success response
        // without isDistance reaches the caller as failed(null, null).
        HttpClient.client.newCall(request).enqueue(GetRemoteLessonPermissionCallback(failed, success,failed))
    }
}
