/*
 * Groups the three roles of the task-history list screen: a model that fetches one page of tasks,
 * a view that receives page results, failures and a loading signal, and a presenter that drives
 * paging and reports whether a load is running or more pages remain.
 */
package com.lorvavik.prepare.task.history

import com.lorvavik.phone.commons.net.callback.ModelListener
import com.lorvavik.prepare.task.bean.TaskBean
import com.lorvavik.prepare.task.bean.TaskListBean
import com.lorvavik.prepare.task.bean.TaskListReqBean

interface TaskContract {



    interface ITaskListModel {

        fun loadTask(tag:Any, token: String?, reqBean: TaskListReqBean, listener : ModelListener<TaskListBean>)
    }

    interface ITaskListView {
        //作为okGo访问的tag
        val okGoTag: Any

        fun loadMoreDataSuccess(list: ArrayList<TaskBean>?, isMore: Boolean)

        fun refreshDataSuccess(list: ArrayList<TaskBean>?, isMore: Boolean)

        fun onFailedService()

        fun onFailedApi(errorCode: Int, msg: String)

        fun onShowLoading()

    }

    interface ITaskListPresenter {

        fun loadMoreData(sceneType:Int)

        fun refreshData(sceneType:Int)

        fun isLoading(): Boolean

        fun isLoadMore(): Boolean
    }



}
