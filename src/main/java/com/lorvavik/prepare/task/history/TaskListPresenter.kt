/*
 * Drives paged loading of the task list. refreshData restarts from page 1 and loadMoreData asks
 * for the page after the last one received; both go through TaskListModel with the current account
 * token and the view's tag. Each callback clears the loading flag and then forwards the data or
 * failure to the view. The page number and the has-more flag come from each successful response,
 * so they follow what the server reports rather than counting requests.
 */
package com.lorvavik.prepare.task.history

import com.lorvavik.phone.commons.account.AccountManger
import com.lorvavik.phone.commons.net.callback.ModelListener
import com.lorvavik.phone.commons.net.exception.ApiException
import com.lorvavik.phone.commons.net.exception.ServerException
import com.lorvavik.prepare.task.bean.TaskListBean
import com.lorvavik.prepare.task.bean.TaskListReqBean

class TaskListPresenter(var view: TaskContract.ITaskListView) : TaskContract.ITaskListPresenter {

    private var model: TaskListModel = TaskListModel()
    /**
     * Starts true and is reset to true on refresh; only a non-null response changes it.
     */
    private var isLoadMore = true
    private val pageNumDefault: Int = 1
    private var currentPage = pageNumDefault
    private var isLoadingData: Boolean = false

    override fun refreshData(sceneType: Int) {
        isLoadMore = true
        val token = AccountManger.getToken()
        view.onShowLoading()

        isLoadingData = true
        model.loadTask(view.okGoTag, token, TaskListReqBean().apply {
            this.sceneType = sceneType
            this.pageNum = pageNumDefault
        }, object : ModelListener<TaskListBean> {
            override fun localSuccess(data: TaskListBean?) {
            }

            override fun remoteSuccess(data: TaskListBean?) {
                isLoadingData = false
                if (data != null) {
                    // For example, pageNum 2 of pageCount 3 leaves more to load, while pageNum 3
                    // of 3 sets isLoadMore to false.
                    currentPage = data.pageNum
                    isLoadMore = currentPage < data.pageCount
                    view.refreshDataSuccess(data.list, isLoadMore)
                } else {
                    // With no data the page number is kept, and isLoadMore stays at the true value
                    // set at the start of the refresh.
                    view.refreshDataSuccess(null, isLoadMore)
                }
            }

            override fun onFailedService(serverException: ServerException?) {
                isLoadingData = false
                view.onFailedService()
            }

            override fun onFailedApi(apiException: ApiException) {
                isLoadingData = false
                view.onFailedApi(apiException.code, apiException.message.toString())
            }
        })
    }

    /**
     * Shows no loading indicator and does not check isLoadingData itself; isLoading() and
     * isLoadMore() expose the flags for that decision.
     */
    override fun loadMoreData(sceneType: Int) {
        isLoadingData = true
        model.loadTask(view.okGoTag, AccountManger.getToken(), TaskListReqBean().apply {
            this.sceneType = sceneType
            // After page 1 this asks for page 2; a failed call leaves currentPage unchanged, so a
            // retry requests the same page.
            this.pageNum = currentPage + 1
        }, object : ModelListener<TaskListBean> {
            override fun localSuccess(data: TaskListBean?) {
            }

            override fun remoteSuccess(data: TaskListBean?) {
                isLoadingData = false
                if (data != null) {
                    currentPage = data.pageNum
                    isLoadMore = currentPage < data.pageCount
                    view.loadMoreDataSuccess(data.list, isLoadMore)
                } else {
                    view.loadMoreDataSuccess(null, isLoadMore)
                }
            }

            override fun onFailedService(serverException: ServerException?) {
                isLoadingData = false
                view.onFailedService()
            }

            override fun onFailedApi(apiException: ApiException) {
                isLoadingData = false
                view.onFailedApi(apiException.code, apiException.message.toString())
            }
        })
    }


    override fun isLoading(): Boolean {
        return isLoadingData
    }

    override fun isLoadMore(): Boolean {
        return isLoadMore
    }
}
