/*
 * Shows a pull-to-refresh list of tasks of one type and hands loading to a presenter, which
 * reports back through the contract callbacks here. Refresh results replace the shared list,
 * load-more results append to it, and failures switch to the error frame only when no items are
 * shown. Visibility changes and the retry button all go through checkLoadData, which starts a
 * refresh only when no load is running, the fragment is visible and the list is empty. The frame
 * wrapper and recycler view stay null until onCreateView runs initView, so most view calls use
 * safe calls.
 */
package com.lorvavik.prepare.task.history

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.lorvavik.phone.commons.resource.ResourceConstant
import com.lorvavik.phone.commons.views.OkErrorView
import com.lorvavik.phone.commons.widgets.frame.FrameWrapper
import com.lorvavik.phone.commons.widgets.refresh.FootView
import com.lorvavik.phone.commons.widgets.refresh.HeaderView
import com.lorvavik.prepare.R
import com.lorvavik.prepare.task.TaskDetailActivity
import com.lorvavik.prepare.task.bean.TaskBean
import com.lorvavik.teacher.phone.widgets.library.toast.ToastCompat
import pulltorefresh.BasePullToRefresh
import pulltorefresh.RefreshMode
import pulltorefresh.recycleview.PullToRefreshRecycleView

class BaseTaskFragment : Fragment(),TaskContract.ITaskListView {
    private var taskType = 0

    companion object {
        /**
         * The type is set through a setter, not fragment arguments; it is then sent with every
         * presenter request and put into the detail intent.
         */
        fun newInstance(type: Int): Fragment {
            val fragment = BaseTaskFragment()
            fragment.setTaskType(type)
            return fragment
        }
    }

    private fun setTaskType(type: Int) {
        this.taskType = type
    }


    private var frameWrapper: FrameWrapper? = null
    private var recyclerView: PullToRefreshRecycleView? = null

    /**
     * The adapter is built with this same instance, so the list must be changed in place and then
     * notified, never reassigned.
     */
    private var resourceList = ArrayList<TaskBean>()
    private val adapter = TaskAdapter(resourceList)


    private var isInitView = false
    private var presenter: TaskContract.ITaskListPresenter = TaskListPresenter(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.layout_task, container, false)
        initView(view)
        isInitView = true
        return view
    }

    /**
     * A null list keeps the previous items; an empty list clears them, and the empty frame is
     * shown. When isMore is false the footer is also stopped.
     */
    override fun refreshDataSuccess(list: ArrayList<TaskBean>?, isMore: Boolean) {
        stopRefreshView()
        if (!isMore) {
            stopFootRefresh()
        }
        if (list != null) {
            resourceList.clear()
            resourceList.addAll(list)
            adapter.notifyDataSetChanged()
        }
        if (resourceList.isEmpty()) {
            onEmptyData()
        } else {
            showContainer()
        }
    }

    /**
     * New items are appended to the current ones. The footer is stopped whether or not the list is
     * null.
     */
    override fun loadMoreDataSuccess(list: ArrayList<TaskBean>?, isMore: Boolean) {
        showContainer()
        if (list != null) {
            resourceList.addAll(list)
            adapter.notifyDataSetChanged()
        }
        stopFootRefresh()
    }

    override fun onFailedApi(errorCode: Int, msg: String) {
        when (errorCode) {
            // Codes 1002, 1003 and 1004 share the fixed network toast. Any other code is appended
            // to the message, so code 500 shows the text followed by 500.
            1002, 1003, 1004 -> {
                onNetError()
                context?.let {
                    ToastCompat.customToast(it, R.string.prepare_lessons_load_error_net)
                }
            }

            else -> {
                onUnKnowError()
                context?.let {
                    ToastCompat.customToast(
                        it,
                        getString(R.string.prepare_lessons_load_error_net_code) + errorCode
                    )
                }
            }
        }
        // Both indicators are stopped on every failure because the failed request may have been a
        // refresh or a load-more.
        stopRefreshView()
        stopFootRefresh()
    }

    override fun onFailedService() {
        onServiceError()
        stopRefreshView()
        stopFootRefresh()
    }

    private fun initView(view: View) {
        frameWrapper = FrameWrapper(
            view.findViewById<ViewGroup>(R.id.taskFrameViewLayout),
            R.style.FrameTaskStyle
        )
        this.recyclerView = view.findViewById(R.id.taskList)
        this.recyclerView?.let { mRecyclerView ->
            mRecyclerView.addHeaderView(HeaderView(mRecyclerView.context, null))
            mRecyclerView.addFooterView(FootView(mRecyclerView.context))
            mRecyclerView.setLayoutManager(LinearLayoutManager(mRecyclerView.context, LinearLayoutManager.VERTICAL, false))
            mRecyclerView.setAdapter(adapter)
            mRecyclerView.setRefreshMode(RefreshMode.BOTH)
            mRecyclerView.setRefreshListener(object : BasePullToRefresh.RefreshListener {
                override fun reFresh() {
                    refreshData()
                }
            })

            mRecyclerView.setOnPullFooterToRefreshListener(object : BasePullToRefresh.OnPullFooterToRefreshListener {
                override fun loadMore() {
                    // When the presenter reports nothing more to load, the footer is closed
                    // without sending a request.
                    if (noMore()) {
                        stopFootRefresh()
                    } else {
                        presenter.loadMoreData(taskType)
                    }
                }
            })
        }

        adapter.addItemClickListener { item ->
            if (item.taskId < 0) {
                ToastCompat.customToast(context!!, R.string.task_detail_error)
                return@addItemClickListener
            }
            val intent = Intent(context, TaskDetailActivity::class.java)
            intent.putExtra(ResourceConstant.ExtraKey.RES_ID, item.taskId)
            intent.putExtra(ResourceConstant.ExtraKey.RES_TYPE, taskType)
            intent.putExtra(ResourceConstant.ExtraKey.NAME, item.name)
            startActivity(intent)
        }

        view.findViewById<OkErrorView>(R.id.errorLayout).addRetryClickListener {
            checkLoadData()
        }
    }

    private fun checkLoadData() {
        if (presenter.isLoading()) {
            return
        }
        // Existing items or a hidden fragment block the automatic load, so switching back to a tab
        // does not reload it.
        if (!userVisibleHint || !resourceList.isEmpty()) {
            return
        }
        refreshData()
    }

    private fun refreshData() {
        // The footer's no-more state is cleared first so that load-more can work again after a
        // refresh.
        recyclerView?.resetNoMore()
        presenter.refreshData(taskType)
    }

    private fun showErrorView() {
        frameWrapper?.setFrame(R.id.errorLayout)
    }

    override fun onShowLoading() {
        // loading frame
        frameWrapper?.setFrame(1)
    }

    private fun onServiceError() {
        onNetError()
    }

    private fun onUnKnowError() {
        onNetError()
    }

    private fun onEmptyData() {
        // empty frame
        frameWrapper?.setFrame(2)
    }

    /**
     * Items that are already loaded stay visible after a failure; the error frame covers only an
     * empty list.
     */
    private fun onNetError() {
        if (resourceList.isEmpty()) {
            showErrorView()
        } else {
            showContainer()
        }
    }

    private fun stopRefreshView() {
        recyclerView?.onRefreshDone(true)
    }

    private fun showContainer() {
        // content frame
        frameWrapper?.setFrame(0)
    }

    private fun stopFootRefresh() {
        // The footer is closed after the configured delay plus 100 ms. noMore() is checked when
        // the delayed call runs, not when it is posted.
        recyclerView?.postDelayed(
            {
                recyclerView?.onFooterRefreshDone(noMore())
            },
            recyclerView!!.config.delayRefreshTime + 100
        )
    }

    /**
     * True whenever the presenter reports that no further page can be loaded.
     */
    private fun noMore() = !presenter.isLoadMore()

    /**
     * Both visibility hooks call checkLoadData, so the first load starts when the fragment becomes
     * visible.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        checkLoadData()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        checkLoadData()
    }

    /**
     * Returns the fragment itself as the tag value required by the view contract.
     */
    override val okGoTag: Any
        get() = this

}
