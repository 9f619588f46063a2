/*
 * Sets out the roles of the task detail screen. The presenter takes a scene type and a task id,
 * then loads. The model fetches the detail with a request tag and a token. The view gets loading,
 * success, empty, token error and failure callbacks.
 */
package com.lorvavik.prepare.task.detail

import com.lorvavik.phone.commons.net.callback.ModelListener
import com.lorvavik.prepare.task.bean.TaskDetailBean
import com.lorvavik.prepare.task.bean.TaskDetailReqBean

interface TaskDetailContract {

    interface IPresenter {

        fun setData(sceneType: Int, taskId: Int)

        fun loadDetail(view: IView)

        fun isLoading(): Boolean

    }

    interface IView {

        fun onShowLoading()

        fun loadDataSuccess(data: TaskDetailBean)

        fun onEmpty()

        fun onTokenError()

        fun onFailedService()

        fun onFailedApi(errorCode: Int, msg: String)

        /**
         * The value returned here is handed to the model as the request tag.
         */
        fun getOkGoTag(): Any
    }

    interface IModel {

        fun loadDetail(tag: Any, token: String, reqBean: TaskDetailReqBean, listener: ModelListener<TaskDetailBean?>)
    }

}
