/*
 * Fetches the user's last selected catalog and their first page of classes from the server. Each
 * request is an OkGo POST with the account token as a header and a JSON body holding the uid.
 * Results go to success and failure callbacks supplied by the caller. Both methods handle errors
 * the same way: ServerException and ApiException pass on their code and message, and any other
 * failure reports two nulls.
 */
package com.lorvavik.prepare.teaching

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.lorvavik.phone.commons.account.AccountManger
import com.lorvavik.phone.commons.net.convert.JsonCallback
import com.lorvavik.phone.commons.net.exception.ApiException
import com.lorvavik.phone.commons.net.exception.ServerException
import com.lorvavik.phone.commons.net.model.BaseResponseWrapper
import com.lorvavik.prepare.beans.LastSelectedCatalogBean
import com.lorvavik.prepare.beans.PublishTargetBean
import com.lorvavik.prepare.beans.PublishTargetListBean
import com.lorvavik.prepare.recommend.base.HomepageUrl
import org.json.JSONObject

class TeachingTabModel {
    fun loadLastSubject(
        success: (subject: LastSelectedCatalogBean?) -> Unit,
        failed: (code: Int?, msg: String?) -> Unit
    ) {
        // A missing token or uid becomes an empty string, so the request is still sent rather than
        // skipped.
        val token = AccountManger.getToken() ?: ""
        val uid = AccountManger.getUid() ?: ""
        val map = HashMap<String, String>()
        map["uid"] = uid
        OkGo.post<BaseResponseWrapper<LastSelectedCatalogBean>>(HomepageUrl.URL_GET_LAST_DIRECTORY)
            .tag(HomepageUrl.URL_GET_LAST_DIRECTORY)
            .headers("token", token)
            .upJson(JSONObject(map))
            .execute(object : JsonCallback<BaseResponseWrapper<LastSelectedCatalogBean>>() {
                override fun onSuccess(response: Response<BaseResponseWrapper<LastSelectedCatalogBean>>) {
                    val result = response.body()
                    val bean = result?.data
                    // The bean is null when the body or its data is absent, and it is passed on
                    // unchanged, so callers must accept a null subject.
                    success.invoke(bean)
                }

                override fun onError(response: Response<BaseResponseWrapper<LastSelectedCatalogBean>>) {
                    val t = response.exception
                    // Only these two exception types supply a code and message to the failure
                    // callback.
                    if (t is ServerException) {
                        failed.invoke(t.code, t.message)
                    } else if (t is ApiException) {
                        failed.invoke(t.code, t.message)
                    } else {
                        failed.invoke(null, null)
                    }
                }
            })
    }

    fun loadClass(
        success: (list: List<PublishTargetBean>) -> Unit,
        failed: (code: Int?, msg: String?) -> Unit
    ) {
        val token = AccountManger.getToken() ?: ""
        val uid = AccountManger.getUid() ?: ""
        val map = JSONObject()
        map.put("uid", uid)
        val data = JSONObject()
        // Only page 1 is requested and no later pages are fetched, so the list holds just what the
        // server returns for that page.
        data.put("pageNum", 1)
        map.put("data", data)
        OkGo.post<BaseResponseWrapper<PublishTargetListBean>>(HomepageUrl.class_list)
            .tag(HomepageUrl.class_list)
            .headers("token", token)
            .upJson(map)
            .execute(object : JsonCallback<BaseResponseWrapper<PublishTargetListBean>>() {
                override fun onSuccess(response: Response<BaseResponseWrapper<PublishTargetListBean>>) {
                    val result = response.body()
                    val data = result?.data
                    // Missing data becomes an empty list, so the success callback never receives
                    // null, while data.list is forwarded as returned.
                    if (data == null) {
                        success.invoke(ArrayList())
                    } else {
                        success.invoke(data.list)
                    }
                }

                override fun onError(response: Response<BaseResponseWrapper<PublishTargetListBean>>) {
                    val t = response.exception
                    if (t is ServerException) {
                        failed.invoke(t.code, t.message)
                    } else if (t is ApiException) {
                        failed.invoke(t.code, t.message)
                    } else {
                        failed.invoke(null, null)
                    }
                }
            })
    }
}
