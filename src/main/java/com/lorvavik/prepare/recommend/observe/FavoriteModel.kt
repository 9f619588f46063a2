/*
 * Posts a favorite request through OkGo and reports the outcome to a ModelListener. The caller's
 * tag is attached to the request, and the account token goes in a header. On success, the response
 * wrapper's data goes to remoteSuccess. On failure, the exception type decides whether
 * onFailedService or onFailedApi is called.
 */
package com.lorvavik.prepare.recommend.observe

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.lorvavik.phone.commons.account.AccountManger
import com.lorvavik.phone.commons.json.GsonUtils
import com.lorvavik.phone.commons.net.callback.ModelListener
import com.lorvavik.phone.commons.net.convert.JsonCallback
import com.lorvavik.phone.commons.net.exception.ExceptionHandle
import com.lorvavik.phone.commons.net.exception.ServerException
import com.lorvavik.phone.commons.net.model.BaseResponseWrapper
import com.lorvavik.prepare.recommend.base.HomepageUrl

import org.json.JSONObject

/**
 * model层,与okgo进行网络请求,并将请求结果通知presenter层
 */
class FavoriteModel {

    /**
     * 收藏
     */
    fun favorite(tag: Any, reqParam: ReqFavoriteParam, listener: ModelListener<FavoriteRes>) {
        val data = JSONObject()
        val paramJson = JSONObject(GsonUtils.toJson(reqParam))
        // The parameters are serialized with GsonUtils and nested under "data", so the body reads
        // {"data": {...}}.
        data.put("data", paramJson)
        OkGo.post<BaseResponseWrapper<FavoriteRes>>(HomepageUrl.URL_RES_FAVORITE)
                .tag(tag)
                .headers("token", AccountManger.getToken())
                .upJson(data)
                .execute(object : JsonCallback<BaseResponseWrapper<FavoriteRes>>() {

                    override fun onSuccess(response: Response<BaseResponseWrapper<FavoriteRes>>) {
                        listener.remoteSuccess(response.body()!!.data)
                    }

                    override fun onError(response: Response<BaseResponseWrapper<FavoriteRes>>) {
                        val exception = response.exception

                        // Errors already typed as ServerException go straight to onFailedService,
                        // while any other exception is converted by ExceptionHandle into the
                        // ApiException that onFailedApi expects.
                        if (exception is ServerException) {
                            listener.onFailedService(exception)
                        } else {
                            val e = ExceptionHandle.handleException(response.exception)
                            listener.onFailedApi(e)
                        }
                    }
                })
    }
}
