/*
 * Sends the task detail request and passes its outcome to a ModelListener. The request bean is
 * turned into JSON with Gson, parsed back into a JSONObject and nested under a "data" key. The
 * token travels as a header, and the caller's tag is set on the request. A success passes on the
 * unwrapped payload, and a failure is routed by its exception type.
 */
package com.lorvavik.prepare.task.detail

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.lorvavik.phone.commons.json.GsonUtils
import com.lorvavik.phone.commons.net.callback.ModelListener
import com.lorvavik.phone.commons.net.convert.JsonCallback
import com.lorvavik.phone.commons.net.exception.ExceptionHandle
import com.lorvavik.phone.commons.net.exception.ServerException
import com.lorvavik.phone.commons.net.model.BaseResponseWrapper
import com.lorvavik.prepare.task.TaskUrls
import com.lorvavik.prepare.task.bean.TaskDetailBean
import com.lorvavik.prepare.task.bean.TaskDetailReqBean

import org.json.JSONObject

class TaskDetailModel : TaskDetailContract.IModel {
    override fun loadDetail(
        tag: Any,
        token: String,
        reqBean: TaskDetailReqBean,
        listener: ModelListener<TaskDetailBean?>
    ) {
        // Re-parsing the Gson string gives a JSONObject that can be nested inside the outer body,
        // rather than being embedded as a quoted string.
        val params = JSONObject()
        params.put(
            "data",
            JSONObject(
                GsonUtils.toJson(
                    reqBean
                )
            )
        )
        OkGo.post<BaseResponseWrapper<TaskDetailBean>>(TaskUrls.TASK_DETAIL)
            .tag(tag)
            .headers("token", token)
            .upJson(params)
            .execute(object : JsonCallback<BaseResponseWrapper<TaskDetailBean>>() {
                override fun onSuccess(response: Response<BaseResponseWrapper<TaskDetailBean>>) {
                    // Only the inner data is forwarded, and it may be null; the presenter treats
                    // null as an empty result.
                    listener.remoteSuccess(response.body().data)
                }

                override fun onError(response: Response<BaseResponseWrapper<TaskDetailBean>>) {
                    // A ServerException goes to onFailedService. Any other error is turned into an
                    // ApiException by ExceptionHandle and goes to onFailedApi.
                    if (response.exception is ServerException) {
                        listener.onFailedService(
                            response.exception as? ServerException
                        )
                    } else {
                        listener.onFailedApi(
                            ExceptionHandle.handleException(response.exception)
                        )
                    }
                }
            })
    }
}
