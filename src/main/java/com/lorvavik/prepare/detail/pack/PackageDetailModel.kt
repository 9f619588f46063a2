/*
 * Fetches one lesson detail with an OkGo POST. The JSON body holds the uid and a data object with
 * resId, and the token is sent as a header. Outcomes go to the ModelListener: the unwrapped data
 * on success, server exceptions to onFailedService, and any other error to onFailedApi after
 * ExceptionHandle converts it.
 */
package com.lorvavik.prepare.detail.pack

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.PostRequest
import com.lorvavik.phone.commons.json.GsonUtils
import com.lorvavik.phone.commons.net.callback.ModelListener
import com.lorvavik.phone.commons.net.convert.JsonCallback
import com.lorvavik.phone.commons.net.exception.ExceptionHandle
import com.lorvavik.phone.commons.net.exception.ServerException
import com.lorvavik.phone.commons.net.model.BaseResponseWrapper
import com.lorvavik.prepare.beans.LessonDetail
import com.lorvavik.prepare.net.Urls

class PackageDetailModel : PackageDetailContract.IModel {

    override fun loadDetail(
        tag: Any,
        uid: String?,
        token: String?,
        resId: String,
        listener: ModelListener<LessonDetail>
    ) {
        // The body sent has the shape {"uid":…,"data":{"resId":…}}, and the tag lets OkGo cancel
        // the request by that same object.
        val params = mutableMapOf<String, String>()
        params["resId"] = resId
        val requestParams = mutableMapOf<String, Any?>()
        requestParams["uid"] = uid
        requestParams["data"] = params
        OkGo.post<BaseResponseWrapper<LessonDetail?>>(Urls.Release.URL_LESSON_DETAIL)
            .tag(tag)
            .headers("token", token)
            .upJson(GsonUtils.toJson(requestParams))
            .execute(object : JsonCallback<BaseResponseWrapper<LessonDetail?>>() {
                override fun onSuccess(response: Response<BaseResponseWrapper<LessonDetail?>>) {
                    // The data can be null; the presenter turns that case into onEmpty.
                    listener.remoteSuccess(response.body().data)
                }

                override fun onError(response: Response<BaseResponseWrapper<LessonDetail?>>) {
                    // A ServerException is passed on as it is, while every other exception is
                    // first mapped to an ApiException.
                    if (response.exception is ServerException) {
                        listener.onFailedService(response.exception as? ServerException)
                    } else {
                        val apiException =
                            ExceptionHandle.handleException(response.exception)
                        listener.onFailedApi(apiException)
                    }
                }
            })
    }
}
