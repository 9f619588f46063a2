/*
 * Posts the recommend request to the class-source URL and hands the outcome to a ModelListener.
 * The request bean is serialized with Gson and wrapped under a "data" key, the call carries the
 * given tag, and on success the response body's data goes to remoteSuccess. Failures are split: a
 * ServerException goes to onFailedService, and any other exception is converted by ExceptionHandle
 * and sent to onFailedApi.
 */
package com.lorvavik.prepare.recommend.resource

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.lorvavik.phone.commons.account.AccountManger
import com.lorvavik.phone.commons.json.GsonUtils
import com.lorvavik.phone.commons.net.callback.ModelListener
import com.lorvavik.phone.commons.net.convert.JsonCallback
import com.lorvavik.phone.commons.net.exception.ApiException
import com.lorvavik.phone.commons.net.exception.ExceptionHandle
import com.lorvavik.phone.commons.net.exception.ServerException
import com.lorvavik.phone.commons.net.model.BaseResponseWrapper
import com.lorvavik.prepare.beans.RecommendDataReqBean
import com.lorvavik.prepare.beans.RecommendList
import com.lorvavik.prepare.recommend.base.HomepageUrl

import org.json.JSONObject

/**
 * 主页资源MODEL
 */
class RecommendClassModel : RecommendResourceContract.IRecommendResourceModel {
    override fun loadResource(tag: Any, token: String, reqBean: RecommendDataReqBean, listener: ModelListener<RecommendList>) {
        val jsonObject = JSONObject()
        val dataStr = GsonUtils.toJson(reqBean)
        // The Gson output is parsed back into a JSONObject so that it nests as an object, not as a
        // quoted string, under "data".
        jsonObject.put("data", JSONObject(dataStr))
        OkGo.post<BaseResponseWrapper<RecommendList>>(HomepageUrl.URL_CLASS_GET_SOURCE)
            .tag(tag)
            .headers("token", AccountManger.getToken())
            .upJson(jsonObject)
            .execute(object : JsonCallback<BaseResponseWrapper<RecommendList>>() {
                override fun onSuccess(response: Response<BaseResponseWrapper<RecommendList>>) {
                    listener.remoteSuccess(response.body().data)
                }

                override fun onError(response: Response<BaseResponseWrapper<RecommendList>>) {
                    if (response.exception is ServerException) {
                        listener.onFailedService(response.exception as? ServerException)
                    } else {
                        val res: ApiException = ExceptionHandle.handleException(response.exception)
                        listener.onFailedApi(res)
                    }
                }
            })
    }
}
