/*
 * Shows a pull-to-refresh list of recommended resources, which a presenter fills page by page for
 * the chosen directory (systemId and stage) and resource source. User actions and visibility
 * changes go through checkLoadData or refreshData into the presenter. The presenter answers
 * through refreshDataSuccess, loadMoreDataSuccess, onFailedApi or onFailedService, which update
 * resourceList, notify the adapter and switch the FrameWrapper between content, loading, empty and
 * error frames. The adapter is built over the same resourceList instance, so the list is only
 * changed in place and never reassigned. Subclasses supply the fragment type, the module type that
 * picks the adapter and presenter, and the click handling.
 */
package com.lorvavik.prepare.recommend.resource

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lorvavik.phone.commons.resource.beans.Resource
import com.lorvavik.phone.commons.views.OkErrorView
import com.lorvavik.phone.commons.widgets.frame.FrameWrapper
import com.lorvavik.phone.commons.widgets.refresh.FootView
import com.lorvavik.phone.commons.widgets.refresh.HeaderView
import com.lorvavik.phone.prepare_lessons.homepage.lessons.view.ResourceAdapter
import com.lorvavik.prepare.R
import com.lorvavik.prepare.beans.RecommendDataBean
import com.lorvavik.prepare.recommend.startclass.ResourceClassAdapter
import com.lorvavik.teacher.phone.widgets.library.toast.ToastCompat

import pulltorefresh.BasePullToRefresh
import pulltorefresh.RefreshMode
import pulltorefresh.recycleview.PullToRefreshRecycleView
import pulltorefresh.state.RefreshLoadState

/**
 * 资源Fragment
 */
abstract class BaseResourceListFragment : Fragment(), RecommendResourceContract.IRecommendResourceView {
    private var recyclerView: PullToRefreshRecycleView? = null
    var frameWrapper: FrameWrapper? = null
    private var systemId: Int = 0
    private var lastStageId: Int = 0
    /**
     * Shared by reference with the adapter; it must be declared before adapter so that it is
     * already initialized when getAdapter runs during construction.
     */
    private val resourceList: ArrayList<RecommendDataBean> = ArrayList()
    /**
     * Defaults to a no-op so that initClick can forward add events before a listener is set; only
     * ResourceAdapter items raise them.
     */
    private var itemAddListener: (RecommendDataBean) -> Unit = { }

    fun setItemAddListener(listener: (RecommendDataBean) -> Unit) {
        itemAddListener = listener
    }

    private val adapter: RecyclerView.Adapter<*> = getAdapter()
    /**
     * Built with this view and the module type; it owns the loading, paging and resource-source
     * state that the methods below query.
     */
    private val presenter: RecommendResourceContract.IRecommendResourcePresenter =
        RecommendPresenter(this, getModuleType())


    override fun tokenInvalid() {
        //禁用外部token过期
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_homepage_recommend, container, false)
        initView(view)
        initClick()
        return view
    }

    private fun initClick() {
        // Clicks are wired by adapter type; ResourceClassAdapter gets no add listener, so
        // itemAddListener never fires for it.
        when (adapter) {
            is ResourceAdapter -> {
                (adapter as ResourceAdapter).setItemAddListener {
                    itemAddListener(it)
                }
                (adapter as ResourceAdapter).setItemClickListener {
                    onResourceClick(it)
                }
            }
            is ResourceClassAdapter -> {
                (adapter as ResourceClassAdapter).setItemClickListener {
                    onResourceClick(it)
                }
            }
        }

    }

    private fun initView(view: View) {
        recyclerView = view.findViewById(R.id.recommendList)
        if (recyclerView != null) {
            recyclerView!!.addHeaderView(HeaderView(recyclerView!!.context))
            recyclerView!!.addFooterView(FootView(recyclerView!!.context))
            recyclerView!!.setLayoutManager(LinearLayoutManager(recyclerView!!.context, RecyclerView.VERTICAL, false))
            recyclerView!!.setAdapter(adapter)
            recyclerView!!.setRefreshMode(RefreshMode.BOTH)
            recyclerView!!.setRefreshListener(object : BasePullToRefresh.RefreshListener {
                override fun reFresh() {
                    refreshData()
                }
            })
            recyclerView!!.setOnPullFooterToRefreshListener(object : BasePullToRefresh.OnPullFooterToRefreshListener {
                override fun loadMore() {
                    // When the presenter reports no further pages, the footer is only closed with
                    // its no-more flag and no request is sent.
                    if (noMore()) {
                        stopFootRefresh()
                    } else {
                        loadMoreData()
                    }
                }
            })

        }

        frameWrapper = FrameWrapper(view.findViewById(R.id.frameView), R.style.HomeFrameStyle)

        presenter.isLoading()
        // Retry goes through checkLoadData, so it is ignored while a request is running and only
        // refreshes when the fragment is visible and the list is empty.
        view.findViewById<OkErrorView>(R.id.errorLayout)
                .addRetryClickListener {
                    checkLoadData()
                }

    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Both visibility callbacks reuse checkLoadData, so becoming visible with an empty list
        // triggers the first refresh.
        checkLoadData()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        checkLoadData()
    }

    abstract fun getFragmentType(): Int

    abstract fun getModuleType(): Int

    abstract fun onResourceClick(resource: RecommendDataBean)

    private fun checkLoadDataWithoutLoading() {
        // Loads only for a visible fragment with no data; a filled list is kept rather than
        // fetched again.
        if (userVisibleHint && this.resourceList.isEmpty()) {
            refreshData()
        }
    }

    private fun checkLoadData() {
        val loading = presenter.isLoading()
        if (loading) {
            return
        }
        checkLoadDataWithoutLoading()
    }

    override fun onShowLoading() {
        // The loading frame appears only when nothing is listed and the list is not in a pull
        // gesture, so a pull-to-refresh keeps the existing rows on screen.
        if (resourceList.size == 0 &&
                (recyclerView == null || recyclerView!!.refreshLoadState == RefreshLoadState.NORMAL)
        ) {
            //没有数据且不是下拉刷新时显示加载中状态
            frameWrapper?.setFrame(1)
        }
    }


    /**
     * 切换资源来源
     */
    fun onChangeFrom(resFrom: Int) {
        // A different source clears the list first so that checkLoadData sees it empty and
        // refreshes; the same source keeps the data and loads only if the list is empty.
        if (presenter.getResFrom() != resFrom) {
            //来源不同，重置数据
            restResourceData()
        }
        presenter.changeResFrom(resFrom)
        checkLoadData()
    }

    private fun restResourceData() {
        this.resourceList.clear()
        adapter.notifyDataSetChanged()
    }

    private fun onNetError() {
        // With rows already shown, errors fall back to the content frame so the old data stays
        // visible; only an empty list shows the error layout.
        if (resourceList.isEmpty()) {
            //网络问题
            frameWrapper?.setFrame(R.id.errorLayout)
        } else {
            showContainer()
        }
    }

    private fun onEmptyData() {
        frameWrapper?.setFrame(2)
    }

    fun onReleaseChange(releaseData: ArrayList<Resource>) {
        // Only ResourceAdapter tracks selection; with ResourceClassAdapter the release list is
        // ignored.
        if (adapter is ResourceAdapter) {
            (adapter as ResourceAdapter).changeSelected(releaseData)
        }
    }

    private fun onServiceError() {
        onNetError()
    }

    private fun onUnKnowError() {
        onNetError()
    }

    /**
     * 切换学科目录
     */
    fun onChangeDirectory(systemId: Int, stageId: Int) {
        var needReset = false
        // A new directory clears the data and resets the presenter's source, then calls
        // checkLoadDataWithoutLoading, so it refreshes even while an earlier request is still
        // loading.
        if (this.systemId != systemId || stageId != this.lastStageId) {
            needReset = true
            presenter.restResFrom()
            restResourceData()
        }
        this.systemId = systemId
        this.lastStageId = stageId
        if (needReset) {
            checkLoadDataWithoutLoading()
        } else {
            checkLoadData()
        }
    }

    fun refreshData() {
        // Both ids start at 0, so until onChangeDirectory passes values of 10 or more, a refresh
        // only shows the no-directory toast; for example systemId 12 with stageId 5 is still
        // rejected.
        if (systemId < 10 || lastStageId < 10) {
            //目录没有选
            context?.let {
                ToastCompat.customToast(it, R.string.prepare_lessons_recommend_directory_no)
            }
            return
        }
        // Clears the list's no-more state so paging can resume after a fresh first page.
        recyclerView?.resetNoMore()
        presenter.refreshData(systemId, lastStageId, getFragmentType())
    }

    fun loadMoreData() {
        presenter.loadMore(systemId, lastStageId, getFragmentType())
    }

    override fun refreshDataSuccess(list: ArrayList<RecommendDataBean>?, loadMore: Boolean) {
        stopRefreshView()
        // When loadMore is false the footer is closed as well, with its flag read from
        // presenter.isLoadMore.
        if (!loadMore) {
            stopFootRefresh()
        }
        // A null list keeps the previous rows; a non-null list replaces them, so an empty one
        // leads to the empty frame.
        if (list != null) {
            resourceList.clear()
            resourceList.addAll(list)
            adapter.notifyDataSetChanged()
        }
        if (resourceList.isEmpty()) {
            //数据为空
            onEmptyData()
        } else {
            showContainer()
        }
    }

    override fun loadMoreDataSuccess(list: ArrayList<RecommendDataBean>?, loadMore: Boolean) {
        showContainer()
        if (list != null) {
            // Appends the page in place; a null page leaves the list unchanged, but the footer is
            // still closed.
            resourceList.addAll(list)
            adapter.notifyDataSetChanged()
        }
        stopFootRefresh()
    }

    fun showContentDelayed() {
        //延迟显示内容，等待列表更新
        recyclerView?.postDelayed({
            if (!resourceList.isEmpty()) {
                showContainer()
            }
        }, 200)
    }

    private fun showContainer() {
        frameWrapper?.setFrame(0)

    }

    private fun stopFootRefresh() {
        recyclerView?.postDelayed({
            // Runs after the list config's delayRefreshTime plus 100 ms, and passes noMore() as
            // read at that moment rather than at call time.
            recyclerView?.onFooterRefreshDone(noMore())
        }, recyclerView!!.config.delayRefreshTime + 100)
    }

    private fun noMore(): Boolean {
        // Paging state belongs to the presenter; this only inverts its isLoadMore flag.
        return !presenter.isLoadMore()
    }


    /**
     * 请求返回失败
     */
    override fun onFailedApi(errorCode: Int, msg: String) {
        // Codes 1002, 1003 and 1004 share the network-error path; any other code gets the
        // unknown-error path and a toast with the code appended to the error text. Every branch
        // then stops both refresh indicators.
        when (errorCode) {
            -10012 -> {
                //数据为空
                onEmptyData()
                context?.let {
                    ToastCompat.customToast(it, msg)
                }
            }
            1002,
            1003,
            1004 -> {
                onNetError()
                context?.let {
                    ToastCompat.customToast(it, R.string.prepare_lessons_load_error_net)
                }
            }
            else -> {
                onUnKnowError()
                context?.let {
                    ToastCompat.customToast(it, getString(R.string.prepare_lessons_load_error_net_code) + errorCode)
                }
            }
        }
        stopRefreshView()
        stopFootRefresh()
    }


    override fun onFailedService() {
        // Service failures are handled like network errors: the error frame appears only when the
        // list is empty.
        onServiceError()
        stopRefreshView()
        stopFootRefresh()
    }

    private fun stopRefreshView() {
        recyclerView?.onRefreshDone(true)
    }

    /**
     * Runs during construction from the adapter initializer. Module type 2 gives
     * ResourceClassAdapter, and every other value, 1 included, gives ResourceAdapter; both are
     * built over resourceList.
     */
    private fun getAdapter(): RecyclerView.Adapter<*> {
        return when (getModuleType()) {
            2 -> {
                ResourceClassAdapter(resourceList)
            }
            1 -> {
                ResourceAdapter(resourceList)
            }
            else -> {
                ResourceAdapter(resourceList)
            }
        }
    }


}
