/*
 * Fetches one page of the task list over HTTP with OkGo and reports the outcome through a
 * ModelListener. The request bean is serialized with Gson, nested under a data key, and posted as
 * JSON with the token header. Successes pass on the unwrapped payload, and failures are split by
 * exception type.
 */
package com.lorvavik.prepare.task.history

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.lorvavik.phone.commons.json.GsonUtils
import com.lorvavik.phone.commons.net.callback.ModelListener
import com.lorvavik.phone.commons.net.convert.JsonCallback
import com.lorvavik.phone.commons.net.exception.ExceptionHandle
import com.lorvavik.phone.commons.net.exception.ServerException
import com.lorvavik.phone.commons.net.model.BaseResponseWrapper
import com.lorvavik.prepare.task.TaskUrls
import com.lorvavik.prepare.task.bean.TaskListBean
import com.lorvavik.prepare.task.bean.TaskListReqBean
import org.json.JSONObject

class TaskListModel :TaskContract.ITaskListModel{


    override fun loadTask(
        tag:Any,token: String?,
        reqBean: TaskListReqBean,
        listener: ModelListener<TaskListBean>
    ) {
        // The body sent has the shape {"data": {request bean fields}}, so the bean's fields sit
        // one level down.
        val params = JSONObject()
        params.put(
            "data",
            JSONObject(GsonUtils.toJson(reqBean))
        )

        // The tag ties the request to the caller's object, which OkGo can use to cancel requests
        // by tag.
        OkGo.post<BaseResponseWrapper<TaskListBean?>>(TaskUrls.TASK_LIST)
            .tag(tag)
            .headers("token", token)
            .upJson(params)
            .execute(object : JsonCallback<BaseResponseWrapper<TaskListBean?>?>() {
                override fun onSuccess(response: Response<BaseResponseWrapper<TaskListBean?>?>) {
                    // A missing body and a null data field both reach remoteSuccess as null rather
                    // than as an error.
                    listener.remoteSuccess(response.body()?.data)
                }

                override fun onError(response: Response<BaseResponseWrapper<TaskListBean?>?>) {
                    // A ServerException goes to onFailedService; any other exception is converted
                    // by ExceptionHandle into an API failure for onFailedApi.
                    if (response.exception is ServerException) {
                        listener.onFailedService(response.exception as? ServerException)
                    } else {
                        listener.onFailedApi(ExceptionHandle.handleException(response.exception))
                    }
                }
            })

    }
}
