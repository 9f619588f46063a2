/*
 * Fetches one page of teaching publish history by POSTing the request bean, nested under "data"
 * together with the account uid, to the publish-by-target endpoint with the token header. It
 * reports the outcome to the given ModelListener. On success it passes the response body's data,
 * which may be null. Server-side errors go to onFailedService, and every other failure is
 * converted by ExceptionHandle and sent to onFailedApi.
 */
package com.lorvavik.prepare.teaching.sub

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
import com.lorvavik.prepare.teaching.bean.TeachPublishHistoryResBean
import com.lorvavik.prepare.teaching.bean.TeachPublishReqBean
import org.json.JSONObject

class TeachModel : TeachContract.ITeachModel {
    override fun loadTeachTask(tag: Any, token: String?, reqBean: TeachPublishReqBean, listener: ModelListener<TeachPublishHistoryResBean>) {
        val message = JSONObject()
        // The bean is serialized with Gson and reparsed into a JSONObject, so "data" is sent as a
        // nested object rather than as a quoted string.
        message.put("data", JSONObject(GsonUtils.toJson(reqBean)))
        // A missing uid is sent as an empty string rather than omitted.
        message.put("uid", AccountManger.getUid() ?: "")
        // The tag lets the caller cancel this request through OkGo's tag-based cancellation.
        OkGo.post<BaseResponseWrapper<TeachPublishHistoryResBean?>>(HomepageUrl.publish_list_by_target)
            .tag(tag)
            .headers("token", token)
            .upJson(message)
            .execute(object : JsonCallback<BaseResponseWrapper<TeachPublishHistoryResBean?>?>() {
                override fun onSuccess(response: Response<BaseResponseWrapper<TeachPublishHistoryResBean?>?>) {
                    listener.remoteSuccess(response.body()!!.data)
                }

                override fun onError(response: Response<BaseResponseWrapper<TeachPublishHistoryResBean?>?>) {
                    // ServerException is kept separate, so the listener can tell failures raised
                    // while converting a response apart from transport or parsing errors.
                    if (response.exception is ServerException) {
                        listener.onFailedService(response.exception as? ServerException)
                    } else {
                        val exceptionHandle = ExceptionHandle.handleException(response.exception)
                        listener.onFailedApi(exceptionHandle)
                    }
                }
            })
    }
}
