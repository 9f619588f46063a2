/*
 * Keeps the request parameters and a loading flag, and runs at most one detail load at a time.
 * Call setData before loadDetail, otherwise the request goes out with the bean's default values.
 * Each remote callback clears the flag before it informs the view. localSuccess does nothing, so
 * that callback leaves the flag set.
 */
package com.lorvavik.prepare.task.detail

import com.lorvavik.phone.commons.account.AccountManger
import com.lorvavik.phone.commons.net.callback.ModelListener
import com.lorvavik.phone.commons.net.exception.ApiException
import com.lorvavik.phone.commons.net.exception.ServerException
import com.lorvavik.prepare.task.bean.TaskDetailBean
import com.lorvavik.prepare.task.bean.TaskDetailReqBean

class TaskDetailPresenter : TaskDetailContract.IPresenter {

    private var loading = false
    private var reqBean = TaskDetailReqBean()
    private var model = TaskDetailModel()

    override fun setData(sceneType: Int, taskId: Int) {
        reqBean.sceneType = sceneType
        reqBean.taskId = taskId
    }

    override fun loadDetail(view: TaskDetailContract.IView) {
        // While a request is in flight, further calls are ignored rather than queued.
        if (loading) {
            return
        }
        val token = AccountManger.getToken()
        // With no token, the view is told at once and loading stays false, so a later call can try
        // again.
        if (token == null) {
            view.onTokenError()
            return
        }
        view.onShowLoading()
        // Set only after the view shows its loading state and before the request starts, so every
        // return path through the model callbacks clears it.
        loading = true
        model.loadDetail(view.getOkGoTag(), token, reqBean, object : ModelListener<TaskDetailBean?> {
            override fun localSuccess(data: TaskDetailBean?) {
            }

            override fun remoteSuccess(data: TaskDetailBean?) {
                loading = false
                // A successful response with no payload counts as empty, not as a failure.
                if (data != null) {
                    view.loadDataSuccess(data)
                } else {
                    view.onEmpty()
                }
            }

            override fun onFailedApi(apiException: ApiException) {
                loading = false
                view.onFailedApi(apiException.code, apiException.message.toString())
            }

            override fun onFailedService(serverException: ServerException?) {
                loading = false
                view.onFailedService()
            }

        })
    }

    override fun isLoading(): Boolean {
        return loading
    }
}
