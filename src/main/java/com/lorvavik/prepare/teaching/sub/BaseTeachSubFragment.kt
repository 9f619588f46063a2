/*
 * Fragment that lists publish-history entries in a pull-to-refresh list, loading them through a
 * TeachPresenter built in its constructor and getting results back through the ITeachView
 * callbacks. Refresh and load-more pass the stored request bean to the presenter. The success or
 * failure callbacks then fill resourceList, which the adapter shares, and pick a frame: content 0,
 * empty 2, or the error layout. Loading is started once by notifyLoadData, and is deferred to
 * onActivityCreated when no view exists yet. Each result stops the header refresh, and stops the
 * footer refresh through a delayed post.
 */
package com.lorvavik.prepare.teaching.sub

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lorvavik.phone.commons.account.AccountManger
import com.lorvavik.phone.commons.resource.DetailManger
import com.lorvavik.phone.commons.resource.ResourceUtil
import com.lorvavik.phone.commons.resource.beans.Resource
import com.lorvavik.phone.commons.views.OkErrorView
import com.lorvavik.phone.commons.widgets.dialogutil.dismissLoading
import com.lorvavik.phone.commons.widgets.dialogutil.showLoading
import com.lorvavik.phone.commons.widgets.frame.FrameWrapper
import com.lorvavik.phone.commons.widgets.refresh.FootView
import com.lorvavik.phone.commons.widgets.refresh.HeaderView
import com.lorvavik.prepare.R
import com.lorvavik.prepare.teaching.CancelPublishHelper
import com.lorvavik.prepare.teaching.TeachAdapter
import com.lorvavik.prepare.teaching.bean.TeachPublishHistoryResBean
import com.lorvavik.prepare.teaching.bean.TeachPublishReqBean
import com.lorvavik.teacher.phone.widgets.library.toast.ToastCompat

import pulltorefresh.BasePullToRefresh
import pulltorefresh.RefreshMode
import pulltorefresh.recycleview.PullToRefreshRecycleView

class BaseTeachSubFragment : Fragment(), TeachContract.ITeachView {

    companion object {
        /**
         * Create instances through this factory. refreshData and loadMore dereference reqBean with
         * !!, so a fragment without a request throws on its first load. The request is kept in the
         * arguments too, so a page the system recreates gets it back in onCreate.
         */
        fun newInstance(req: TeachPublishReqBean): Fragment {
            return BaseTeachSubFragment().apply {
                this.setTeachReq(req)
            }
        }
    }

    private lateinit var presenter: TeachContract.ITeachPresenter
    private var frameWrapper: FrameWrapper? = null
    /**
     * Set by the first notifyLoadData call and never cleared here, so later notifications only
     * hide the loading dialog.
     */
    private var hasNotifyLoadData = false
    private var isInitView = false
    /**
     * The same list instance is handed to TeachAdapter below, so it must be changed in place with
     * clear and addAll; assigning a new list would leave the adapter showing the old one.
     */
    private var resourceList = ArrayList<TeachPublishHistoryResBean.PublishHistoryBean>()
    private var adapter = TeachAdapter(resourceList)
    private var recyclerView: PullToRefreshRecycleView? = null
    private var reqBean: TeachPublishReqBean? = null
    /**
     * Set when notifyLoadData arrives while no view exists; onActivityCreated then performs the
     * load.
     */
    private var willLoadDataWhenPrepared = false


    /**
     * The presenter is built at construction time, before arguments or views exist, and gets this
     * fragment as its view.
     */
    init {
        presenter = TeachPresenter(this)
    }

    private fun setTeachReq(req: TeachPublishReqBean) {
        this.reqBean = req
        // Replaces any existing arguments with a new Bundle holding only the request under the key
        // "req", which onCreate reads back.
        arguments = Bundle().apply { putSerializable("req", req) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On first creation the field set by newInstance wins; after recreation the field is null
        // and the request comes from the arguments. If the key is absent, reqBean stays null.
        reqBean = reqBean ?: arguments?.getSerializable("req") as TeachPublishReqBean?
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.layout_teach_publish_history, container, false).also {
            initView(it)
            isInitView = true
        }
    }


    /**
     * A null list leaves the current items in place, while a non-null list, even an empty one,
     * replaces them. Example: 5 items shown and an empty list arrives, so the list is cleared and
     * the empty frame shows; with null, the 5 stay and content shows. isMore only decides whether
     * the footer is stopped; its no-more state comes from presenter.isLoadMore().
     */
    override fun refreshDataSuccess(
            list: ArrayList<TeachPublishHistoryResBean.PublishHistoryBean>?,
            isMore: Boolean
    ) {
        stopRefreshView()
        if (!isMore) {
            stopFootRefresh()
        }
        list?.let {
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
     * Appends to the existing items without clearing them and always shows content; the footer's
     * no-more state is read from the presenter inside stopFootRefresh.
     */
    override fun loadMoreDataSuccess(
            list: ArrayList<TeachPublishHistoryResBean.PublishHistoryBean>?,
            isMore: Boolean
    ) {
        showContainer()
        list?.let {
            resourceList.addAll(list)
            adapter.notifyDataSetChanged()
        }
        stopFootRefresh()
    }

    override fun onFailedApi(errorCode: Int, msg: String) {
        // Any other code gets a toast with the code appended to the message, e.g. 500. Both
        // branches end in onNetError, so the frame depends only on whether items are already
        // listed.
        when (errorCode) {
            // network error codes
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
                        "${getString(R.string.prepare_lessons_load_error_net_code)}$errorCode"
                    )
                }
            }
        }
        stopRefreshView()
        stopFootRefresh()
    }

    /**
     * Shows no toast; it ends in the same frame choice as a network error.
     */
    override fun onFailedService() {
        onServiceError()
        stopRefreshView()
        stopFootRefresh()
    }

    private fun initView(view: View) {
        frameWrapper = FrameWrapper(view.findViewById(R.id.teachFrameViewLayout),
                R.style.FrameTeachStyle)
        recyclerView = view.findViewById<PullToRefreshRecycleView>(R.id.taskList)
        recyclerView?.apply {
            addHeaderView(HeaderView(context, null))
            addFooterView(FootView(context))
            setLayoutManager(LinearLayoutManager(
                    context,
                    RecyclerView.VERTICAL,
                    false
            ))
            setAdapter(this@BaseTeachSubFragment.adapter)
            // BOTH enables pull-down refresh and pull-up load more, which the two listeners below
            // serve.
            refreshMode = RefreshMode.BOTH
            setRefreshListener(object : BasePullToRefresh.RefreshListener {
                override fun reFresh() {
                    refreshData()
                }
            })
            recyclerView?.setOnPullFooterToRefreshListener(object :
                    BasePullToRefresh.OnPullFooterToRefreshListener {
                override fun loadMore() {
                    // When the presenter reports no further pages, the footer is closed without
                    // sending a request.
                    if (noMore()) {
                        stopFootRefresh()
                        return
                    }
                    presenter.loadMoreData(reqBean!!)
                }
            })
        }
        // With showFailTitle, the cancel flow gets the tips text and its completion does nothing;
        // otherwise it gets no tips and completion reloads the list through checkLoadData.
        // activity!! throws if the fragment is detached at tap time.
        adapter.addCancelPublishClickListener { imageView, historyId, tips, showFailTitle ->
            if (showFailTitle) {
                CancelPublishHelper.startCancelPublishProcess(activity!!, imageView,
                        historyId.toString(), tips) {}
            } else {
                CancelPublishHelper.startCancelPublishProcess(activity!!, imageView,
                        historyId.toString(), null) {
                    checkLoadData()
                }
            }
        }
        adapter.addItemResourceClickListener { bean, parent ->
            context?.let {
                val resource = Resource().apply {
                    resId = bean.resId.toString()
                    resType = bean.resType
                    fileType = bean.fileType
                    name = bean.resName
                    uid = AccountManger.getUid()
                    // fromType is 2 when the item's parent has sceneType 1 and 1 otherwise, while
                    // the last startActivity flag reads sceneType from the request bean instead.
                    fromType = if (parent.sceneType == 1) 2 else 1
                }
                // The detail title is set before the activity starts: resType 2 picks the exercise
                // title, and any other value picks the resource title.
                DetailManger.setDetailTitle(TeachingStyle().apply {
                    this.setTeachNavigationTitle(
                            if (resource.resType == 2) {
                                getString(R.string.prepare_lessons_exercise_detail)
                            } else {
                                getString(R.string.prepare_lessons_resource_detail)
                            }
                    )
                })
                ResourceUtil.startActivity(
                    it,
                    resource,
                    false,
                    reqBean?.sceneType == 1
                )
            }
        }
        // Scrolls the inner RecyclerView to the position the adapter reports.
        adapter.addOnScrollCurrentPositionClickListener { position ->
            val currentView = recyclerView?.getCurrentRecycleView()
            currentView?.scrollToPosition(position)
        }
        // Retry goes through checkLoadData, so taps while a load runs are ignored.
        view.findViewById<OkErrorView>(R.id.errorLayout).addRetryClickListener {
            checkLoadData()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (willLoadDataWhenPrepared) {
            checkLoadData()
        }
    }


    /**
     * Hides the loading dialog on every call but starts a load at most once per fragment instance.
     * Example: the first call with a view present loads at once; a second call only hides the
     * dialog.
     */
    fun notifyLoadData() {
        onHideLoading()
        if (hasNotifyLoadData) {
            return
        }
        hasNotifyLoadData = true
        // With no view (before onCreateView or after onDestroyView), the load is deferred to
        // onActivityCreated.
        if (view == null) {
            willLoadDataWhenPrepared = true
        } else {
            checkLoadData()
        }
    }

    /**
     * Skipped while presenter.isLoading() is true, so repeated calls don't start overlapping
     * refreshes.
     */
    fun checkLoadData() {
        if (presenter.isLoading()) {
            return
        }
        refreshData()
    }

    private fun refreshData() {
        // Resetting the no-more state first lets load-more work again after refreshing past the
        // last page.
        recyclerView?.resetNoMore()
        presenter.refreshData(reqBean!!)
    }

    /**
     * The fragment instance serves as the tag handed to the presenter for its requests.
     */
    override fun getOkGoTag(): Any {
        return this
    }


    private fun showErrorView() {
        // Unlike the other frames, this one is chosen by the error view's id rather than by an
        // index.
        frameWrapper?.setFrame(R.id.errorLayout)
    }

    override fun onShowLoading() {
        activity?.let { showLoading(it) }
    }

    override fun onHideLoading() {
        activity?.let { dismissLoading(it) }
    }

    private fun onServiceError() {
        onNetError()
    }

    private fun onUnKnowError() {
        onNetError()
    }

    private fun onEmptyData() {
        // 2: empty frame
        frameWrapper?.setFrame(2)
    }

    /**
     * When items are already shown, an error keeps them visible instead of replacing them with the
     * error layout.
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
        // 0: content frame
        frameWrapper?.setFrame(0)
    }

    private fun stopFootRefresh() {
        // Closes the footer after the list's configured refresh delay plus 100 ms, e.g. a 500 ms
        // delay closes it at 600 ms; noMore() is read when the post runs, not when it is
        // scheduled. config!! throws if the list is null.
        recyclerView?.postDelayed({
            recyclerView?.onFooterRefreshDone(noMore())
        }, recyclerView?.config!!.delayRefreshTime + 100)
    }

    /**
     * There are no more pages whenever the presenter's isLoadMore() is false.
     */
    private fun noMore(): Boolean {
        return !presenter.isLoadMore()
    }
}
