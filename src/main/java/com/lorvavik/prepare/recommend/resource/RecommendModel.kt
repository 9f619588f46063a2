/*
 * Posts one request for a page of the recommendation list through OkGo and reports the reply to a
 * ModelListener. The request bean is turned into JSON with Gson and nested under a "data" key. The
 * body is sent with the account token from AccountManger as a "token" header. On success, only the
 * wrapper's payload reaches the listener. On error, server failures and all other exceptions take
 * separate listener calls.
 */
package com.lorvavik.prepare.recommend.resource

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.lorvavik.phone.commons.account.AccountManger
import com.lorvavik.phone.commons.json.GsonUtils
import com.lorvavik.phone.commons.net.callback.ModelListener
import com.lorvavik.phone.commons.net.convert.JsonCallback
import com.lorvavik.phone.commons.net.exception.ExceptionHandle
import com.lorvavik.phone.commons.net.exception.ServerException
import com.lorvavik.phone.commons.net.model.BaseResponseWrapper
import com.lorvavik.prepare.beans.RecommendDataReqBean
import com.lorvavik.prepare.beans.RecommendList
import com.lorvavik.prepare.recommend.base.HomepageUrl
import org.json.JSONObject

class RecommendModel : RecommendResourceContract.IRecommendResourceModel {
    override fun loadResource(tag: Any, token: String, reqBean: RecommendDataReqBean, listener: ModelListener<RecommendList>) {
        val obj = JSONObject()
        // The bean goes to a Gson string and back into a JSONObject, so its serialized fields
        // become the "data" object of the body.
        val subObj = JSONObject(GsonUtils.toJson(reqBean))
        obj.put("data", subObj)
        // The tag ties the request to its caller, so OkGo.cancelTag with the same object, as the
        // fragments do in onDestroy, cancels it.
        OkGo.post<BaseResponseWrapper<RecommendList>>(HomepageUrl.URL_GET_SOURCE).tag(tag).headers("token", AccountManger.getToken()).upJson(obj).execute(object : JsonCallback<BaseResponseWrapper<RecommendList>>() {
            override fun onSuccess(response: Response<BaseResponseWrapper<RecommendList>>) {
                // Only the data field of the wrapper is passed on.
                listener.remoteSuccess(response.body().data)
            }

            override fun onError(response: Response<BaseResponseWrapper<RecommendList>>) {
                // A ServerException goes to onFailedService unchanged. Any other exception is
                // first converted by ExceptionHandle into the ApiException that onFailedApi takes.
                if (response.exception is ServerException) {
                    listener.onFailedService(response.exception as ServerException)
                } else {
                    val e = ExceptionHandle.handleException(response.exception)
                    listener.onFailedApi(e)
                }
            }
        })

    }
}
