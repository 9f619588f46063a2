/*
 * Shows a paged, pull-to-refresh list of recommended items for the one recommend type passed in
 * the arguments, and lets the user open an item's detail screen or toggle it as a favorite.
 * Loading is gated: loadDataFirst requests data only when the tab is visible, its view exists, the
 * directory is not flagged empty, and both systemId and lastDirectorId are nonzero. The host
 * therefore has to call initParam, and optionally setIsEmptyDirectory, before a load can happen.
 * ObserveResPresenter fetches pages and reports back through loadDataSuccess and the failure
 * callbacks, which fill the shared dataList and switch FrameWrapper frames (0 content, 1 loading,
 * 2 empty). Favorite toggles go through FavoritePresenter; both its success callback and results
 * returned from detail screens update the matching item in dataList.
 */
package com.lorvavik.prepare.recommend.observe

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lzy.okgo.OkGo
import com.lorvavik.phone.commons.account.AccountManger
import com.lorvavik.phone.commons.resource.DetailManger
import com.lorvavik.phone.commons.resource.ResourceUtil
import com.lorvavik.phone.commons.resource.beans.Resource
import com.lorvavik.phone.commons.views.OkErrorView
import com.lorvavik.phone.commons.widgets.dialogutil.SingleButtonAlert
import com.lorvavik.phone.commons.widgets.divider.RecycleViewItemDecoration
import com.lorvavik.phone.commons.widgets.frame.FrameWrapper
import com.lorvavik.phone.commons.widgets.refresh.FootView
import com.lorvavik.phone.commons.widgets.refresh.HeaderView
import com.lorvavik.prepare.R
import com.lorvavik.prepare.beans.RecommendDataBean
import com.lorvavik.prepare.detail.pack.PackageDetailsActivity
import com.lorvavik.teacher.phone.widgets.library.toast.ToastCompat
import com.orhanobut.logger.Logger

import pulltorefresh.BasePullToRefresh
import pulltorefresh.RefreshMode
import pulltorefresh.recycleview.PullToRefreshRecycleView
import pulltorefresh.state.RefreshLoadState

/**
 * 天文台 - 推荐资源列表，按推荐类型展示并支持收藏
 */
class ObserveSubFragment : Fragment(), ObserveResUI, FavoriteResUI {

    companion object {

        /**
         * Request code for every detail screen opened from this list; onActivityResult only acts
         * on results that carry this code together with RESULT_OK.
         */
        private const val REQUEST_CODE_FAVORITE = 2001

        /**
         * Passed with each presenter request made here, so that onDestroy can cancel all of them
         * at once with OkGo.cancelTag.
         */
        private val OK_GO_TAG = ObserveSubFragment.javaClass.simpleName

        fun getOK_GO_TAG(): String {
            return OK_GO_TAG
        }

        /**
         * Stores the recommend type under KEY_RECOMMEND_TYPE. Every later read of that key falls
         * back to 0 when the arguments are missing, and 0 matches no branch of the item click
         * switch.
         */
        fun newInstance(recommendType: Int): Fragment {
            val tabFragment = ObserveSubFragment()
            Bundle().apply {
                putInt("KEY_RECOMMEND_TYPE", recommendType)
                tabFragment.arguments = this
            }
            return tabFragment
        }

    }

    /**
     * Set by initParam. While it is true, each setUserVisibleHint call retries loadDataFirst, and
     * a load that gets past every guard resets it to false.
     */
    private var isDirectorChange = false
    /**
     * While true, visibility changes still call loadDataFirst, which then shows the empty frame
     * instead of sending a request.
     */
    private var isEmptyDirectory = false
    internal var systemId: Int = 0
    internal var lastDirectorId: Int = 0
    /**
     * Both visibility and view existence gate loading, because a visibility hint can arrive before
     * the view has been created.
     */
    private var isVisibleToUser: Boolean = false
    private var isViewCreated: Boolean = false
    /**
     * The adapter receives this same list, so every change to it must be followed by a notify
     * call.
     */
    private val dataList: ArrayList<RecommendDataBean> = ArrayList()
    private var adapter: ObserveResAdapter? = null
    private var mFrameWrapper: FrameWrapper? = null
    private var presenter: ObserveResPresenter? = null
    internal var favoritePresenter: FavoritePresenter? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Logger.i("ObservatorySubFragment onCreateView()")
        return inflater.inflate(R.layout.fragment_observatory_sub, container, false)
    }

    /**
     * Both presenters are created before initViews, because the adapter and refresh listeners
     * built there call them. isViewCreated is set last, so loadDataFirst cannot run against a
     * half-built view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter = ObserveResPresenter().apply {
            setUI(this@ObserveSubFragment)
        }
        favoritePresenter = FavoritePresenter().apply {
            val recommendType: Int = arguments?.getInt("KEY_RECOMMEND_TYPE") ?: 0
            setUI(this@ObserveSubFragment)
        }
        initViews()
        isViewCreated = true
        Logger.i("ObserveSubFragment onViewCreated ${arguments?.getInt("KEY_RECOMMEND_TYPE") ?: 0}")
    }

    /**
     * Reloads only when the directory changed or is empty, so returning to an unchanged tab keeps
     * its current list.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        Logger.i("ObserveSubFragment setUserVisibleHint $isVisibleToUser ${arguments?.getInt("KEY_RECOMMEND_TYPE") ?: 0}")
        this@ObserveSubFragment.isVisibleToUser = isVisibleToUser
        if (isDirectorChange || isEmptyDirectory) {
            loadDataFirst()
        }
    }

    /**
     * Makes the first load attempt; it returns early unless the tab is visible and initParam has
     * already supplied nonzero ids.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Logger.i("ObserveSubFragment onActivityCreated ${arguments?.getInt("KEY_RECOMMEND_TYPE") ?: 0}")
        loadDataFirst()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Makes loadDataFirst bail out once the view is gone, even though the fragment instance
        // still exists.
        isViewCreated = false
    }

    private fun initViews() {
        mFrameWrapper = FrameWrapper(
            view!!.findViewById(R.id.observatorySubFrameLayout),
            R.style.ObserveFrameKnowledgeStyle
        )
        initRecyclerView()
        initNetError()
    }

    private fun initNetError() {
        view!!.findViewById<OkErrorView>(R.id.errorLayout).addRetryClickListener {
            loadDataFirst()
        }
    }

    private fun initRecyclerView() {
        val pullToRefreshRecycleView = view!!.findViewById<PullToRefreshRecycleView>(R.id.recyclerView)
        pullToRefreshRecycleView?.let {
            //add refresh headerView
            pullToRefreshRecycleView.addHeaderView(HeaderView(pullToRefreshRecycleView.context, null))
            //add load more footView
            pullToRefreshRecycleView.addFooterView(FootView(pullToRefreshRecycleView.context))
            pullToRefreshRecycleView.setLayoutManager(LinearLayoutManager(pullToRefreshRecycleView.context, RecyclerView.VERTICAL, false))
            pullToRefreshRecycleView.addItemDecoration(
                RecycleViewItemDecoration().apply {
                    setColorDrawable(ContextCompat.getColor(pullToRefreshRecycleView.context, R.color.commonBgColor))
                    setStrokeWidth(pullToRefreshRecycleView.resources.getDimensionPixelOffset(R.dimen.dp_1))
                }
            )

            val recommendType: Int = arguments?.getInt("KEY_RECOMMEND_TYPE") ?: 0
            // Clicks are routed by the tab's recommend type. For example, type 2 opens the generic
            // detail with fileType "simul" and the exercise title, type 3 opens the package
            // screen, and type 4 uses the item's own resType and fileType.
            adapter = ObserveResAdapter(dataList, recommendType, pullToRefreshRecycleView.context).apply {

                setItemClickListener { item ->
                    when (recommendType) {
                        1 -> {//精品课件文件类型(ppt)
                            goResDetail(item, 1, "ppt")
                        }
                        2 -> {//文件类型(simul)
                            goResDetail(item, 2, "simul", R.string.prepare_lessons_exercise_detail)
                        }
                        3 -> {//资源包详情页
                            PackageDetailsActivity.startActivityForResult(this@ObserveSubFragment,
                                    item.resId, "okpackage", item.resType, true, item.isFavorite, REQUEST_CODE_FAVORITE)
                        }
                        4 -> {//按条目自身的资源类型与文件类型打开
                            goResDetail(item, item.resType, item.fileType)
                        }
                    }
                }
                setItemFavoriteListener {

                    // The one-time hint dialog appears only when adding a favorite and
                    // FavoriteAlert says it has not yet been shown; writeShowAlert then records
                    // that it was shown. The request below is sent whether or not the dialog
                    // appears.
                    if (FavoriteAlert.isShowAlert(activity!!.applicationContext) and !it.isFavorite) {
                        SingleButtonAlert.show(
                            activity!!, SingleButtonAlert.AlertInfo().apply {
                                cancelAble = true
                                cancelTouchOutside = true
                                content = getString(R.string.f_first_alert)
                                btnText = getString(R.string.confirm)
                                btnClick = { dialog ->
                                    runCatching {
                                        dialog.dismiss()
                                    }
                                }
                            })
                        FavoriteAlert.writeShowAlert(activity!!.applicationContext)
                    }
                    // A null resId is sent as an empty string.
                    val resId = it.resId ?: ""
                    // 2 取消收藏，1 添加收藏
                    val isFavorite = if (it.isFavorite) 2 else 1
                    favoritePresenter?.favoriteRes(systemId, lastDirectorId, it.resType, resId, isFavorite, OK_GO_TAG)
                }

            }

            pullToRefreshRecycleView.setAdapter(adapter!!)

            // BOTH enables pull-down refresh and footer load-more. showEmptyDirectoryView switches
            // this to NONE, and initParam restores it.
            pullToRefreshRecycleView.refreshMode = RefreshMode.BOTH
            pullToRefreshRecycleView.setRefreshListener(object : BasePullToRefresh.RefreshListener {
                override fun reFresh() {
                    loadDataFirst()
                }
            })
            pullToRefreshRecycleView.setOnPullFooterToRefreshListener(object : BasePullToRefresh.OnPullFooterToRefreshListener {
                override fun loadMore() {
                    // Once the presenter reports that the last page has arrived, the footer is
                    // closed instead of sending another request.
                    if (presenter!!.noMore) {
                        stopFootRefresh(presenter!!.noMore)
                    } else {
                        loadDataAppend()
                    }
                }
            })
        }
    }

    /**
     * Copies the item into a Resource, but takes the type and file type from the caller, the uid
     * from AccountManger, and sets fromType 1. The title is set on DetailManger before the screen
     * is started.
     */
    internal fun goResDetail(
        data: RecommendDataBean,
        resType: Int,
        fileType: String?,
        titleNameId: Int = R.string.prepare_lessons_resource_detail
    ) {
        val resource = Resource().apply {
            resId = data.resId
            this.resType = resType
            this.fileType = fileType
            isFavorite = data.isFavorite
            isMine = data.isMine
            name = data.name
            uid = AccountManger.uid
            fromType = 1
        }
        DetailManger.setDetailTitle(ObserveDetailStyle().apply {
            setNavigationTitle(getString(titleNameId))
        })
        ResourceUtil.startActivityForResult(
            this@ObserveSubFragment,
            resource,
            REQUEST_CODE_FAVORITE,
            true
        )
    }

    /**
     * Only stores the directory and re-enables pulling; it does not load. Loading happens on the
     * next visibility hint when isDirectorChange is true, or when loadDataFirst is called
     * directly.
     */
    fun initParam(systemId: Int, lastDirectorId: Int, isDirectorChange: Boolean) {
        this.systemId = systemId
        this.lastDirectorId = lastDirectorId
        this.isDirectorChange = isDirectorChange
        view?.findViewById<PullToRefreshRecycleView>(R.id.recyclerView)?.let { recyclerView ->
            recyclerView.refreshMode = RefreshMode.BOTH
        }
    }

    fun loadDataFirst() {
        if (!isVisibleToUser) {
            Logger.i("loadDataFirst() return !isVisibleToUser")
            return
        }
        if (!isViewCreated) {
            Logger.i("loadDataFirst() return !isViewCreate")
            return
        }
        // This check comes before the id check, so an empty directory shows its frame even while
        // both ids are still 0.
        if (isEmptyDirectory) {
            showEmptyDirectoryView()
            return
        }
        if (systemId == 0 || lastDirectorId == 0) {
            Logger.i("loadDataFirst() return systemId == 0")
            return
        }
        Logger.i("ObserveSubFragment loadDataFirst ${arguments?.getInt("KEY_RECOMMEND_TYPE") ?: 0}")
        isDirectorChange = false
        // Clears the footer's end-of-list state so that paging can resume after a reload;
        // refreshWay 1 asks for the first page.
        view!!.findViewById<PullToRefreshRecycleView>(R.id.recyclerView).resetNoMore()
        doLoadData(1)
    }

    /**
     * Only stores the flag; it takes effect on the next loadDataFirst call.
     */
    fun setIsEmptyDirectory(isEmptyDirectory: Boolean) {
        this.isEmptyDirectory = isEmptyDirectory
    }

    fun showEmptyDirectoryView() {
        if (isEmptyDirectory) {
            emptyFrame(R.drawable.frame_empty_image, R.string.observatory_k_null_alert)
            // NONE turns off both pull gestures, so an empty directory cannot trigger any
            // requests.
            view?.findViewById<PullToRefreshRecycleView>(R.id.recyclerView)?.let { recyclerView ->
                recyclerView.refreshMode = RefreshMode.NONE
            }
        }
    }

    private fun emptyFrame(emptyImageId: Int, emptyTextId: Int) {
        mFrameWrapper?.run {
            // 2 为空页面帧
            setFrame(2)
            findFrameViewById<View>(2, R.id.emptyImage).apply {
                (this as ImageView).setImageResource(emptyImageId)
            }
            findFrameViewById<View>(2, R.id.emptyText).apply {
                (this as TextView).setText(emptyTextId)
            }
        }
    }

    private fun loadDataAppend() {
        doLoadData(2)
    }

    /**
     * refreshWay 1 reloads from the first page and 2 appends the next page. The page number comes
     * back as currentPage in loadDataSuccess.
     */
    private fun doLoadData(refreshWay: Int) {
        val recommendType: Int = arguments?.getInt("KEY_RECOMMEND_TYPE") ?: 0
        presenter?.refreshData(systemId, lastDirectorId, recommendType, OK_GO_TAG, refreshWay)
    }

    /**
     * Shows the loading frame only when the list is empty and no pull gesture is in progress
     * (state NORMAL). During a pull-refresh over existing items, the content stays visible.
     */
    override fun showLoadingView() {
        if (dataList.size == 0) {
            val pullToRefreshRecycleView = view!!.findViewById<PullToRefreshRecycleView>(R.id.recyclerView)
            if (pullToRefreshRecycleView.refreshLoadState == RefreshLoadState.NORMAL) {
                // 1 为加载中帧
                mFrameWrapper?.setFrame(1)
            }
        }
    }

    /**
     * Page 1 in loadDataSuccess only appends, so a reload depends on this clear to avoid duplicate
     * rows.
     */
    override fun clearAdapterData() {
        dataList.clear()
        adapter?.notifyDataSetChanged()
    }

    override fun loadDataSuccess(newDataList: ArrayList<RecommendDataBean>?, currentPage: Int, noMore: Boolean) {
        // The response can arrive after the view has been destroyed.
        if (view == null) {
            return
        }
        // Example: if page 1 returns 0 items and dataList is empty, the "load_empty" frame
        // appears. If page 1 is empty but dataList already has items, those items stay and the
        // refresh ends with false. Later pages append their items and always close the footer.
        when (currentPage) {
            1 -> {
                val sizeIsPositive = newDataList?.size!! > 0
                if (sizeIsPositive) {
                    // 0 为内容帧
                    mFrameWrapper?.setFrame(0)
                    val pullToRefreshRecycleView = view!!.findViewById<PullToRefreshRecycleView>(R.id.recyclerView)
                    pullToRefreshRecycleView.onRefreshDone(true)
                    Logger.i("recommendType noMore:  $noMore")
                    // When the first page is already the last one, the footer is closed straight
                    // away.
                    if (noMore) {
                        stopFootRefresh(noMore)
                    }
                    dataList.addAll(newDataList)
                    adapter?.notifyDataSetChanged()
                } else {
                    if (dataList.size == 0) {
                        emptyFrame(R.drawable.frame_empty_image, R.string.load_empty)
                    }
                    val pullToRefreshRecycleView = view!!.findViewById<PullToRefreshRecycleView>(R.id.recyclerView)
                    pullToRefreshRecycleView.onRefreshDone(false)
                }
            }
            else -> {
                if (newDataList?.size!! > 0) {
                    dataList.addAll(newDataList)
                    adapter?.notifyDataSetChanged()
                }
                // Closes the footer whether or not the page added any items, passing along the
                // presenter's noMore.
                stopFootRefresh(noMore)
            }
        }
    }

    /**
     * Codes 1002, 1003 and 1004 show a plain network message; any other code is appended to a
     * generic message. Both paths end the header and footer with false, so the user can pull again
     * to retry.
     */
    override fun onFailedApi(errorCode: Int, msg: String) {
        when (errorCode) {
            1002, 1003, 1004 -> {
                onNetError()
                context?.run { ToastCompat.customToast(this@run, R.string.prepare_lessons_load_error_net) }
            }
            else -> {
                onNetError()
                context?.run { ToastCompat.customToast(this@run, getString(R.string.prepare_lessons_load_error_net_code) + errorCode) }
            }
        }
        view?.findViewById<PullToRefreshRecycleView>(R.id.recyclerView)?.onRefreshDone(false)
        stopFootRefresh(false)
    }

    /**
     * The error frame appears only when there is nothing to show; otherwise the content frame
     * keeps the existing items visible.
     */
    private fun onNetError() {
        if (dataList.isEmpty()) {
            mFrameWrapper?.setFrame(R.id.errorLayout)
        } else {
            mFrameWrapper?.setFrame(0)
        }
    }

    override fun onFailedService() {
        onNetError()
        view?.findViewById<PullToRefreshRecycleView>(R.id.recyclerView)?.onRefreshDone(false)
        stopFootRefresh(false)
    }

    /**
     * Footer completion is posted after config.delayRefreshTime plus 100 ms; for example, 300
     * gives a 400 ms delay. The view is looked up again inside the runnable because it may have
     * been destroyed during the delay.
     */
    private fun stopFootRefresh(noMore: Boolean) {
        view?.findViewById<PullToRefreshRecycleView>(R.id.recyclerView)?.let { recyclerView ->
            recyclerView.postDelayed({
                view?.findViewById<PullToRefreshRecycleView>(R.id.recyclerView)?.onFooterRefreshDone(noMore)
            }, (recyclerView.config.delayRefreshTime + 100).toLong())
        }
    }

    /**
     * Detail screens send back the updated favorite state. Missing extras become an empty resId
     * and false, and an empty resId only matches an item whose resId is also empty.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Logger.i("observer Fragment onActivityResult requestCode=$requestCode")
        if (requestCode == REQUEST_CODE_FAVORITE && resultCode == Activity.RESULT_OK) {
            val resId = data?.getStringExtra("resId") ?: ""
            val isFavorite = data?.getBooleanExtra("isFavorite", false) ?: false
            notifyItemChange(resId, isFavorite)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        OkGo.getInstance().cancelTag(OK_GO_TAG)
    }

    /**
     * Called once the server has confirmed the toggle; the item then shows its new state.
     */
    override fun favoriteSuccess(resId: String, isFavorite: Boolean) {
        notifyItemChange(resId, isFavorite)
    }

    /**
     * Scans the list in order and updates only the first item with a matching resId, then redraws
     * just that row. A resId that is not found changes nothing.
     */
    private fun notifyItemChange(resId: String, isFavorite: Boolean) {
        for (i in 0 until dataList.size) {
            if (resId == dataList[i].resId) {
                dataList[i].isFavorite = isFavorite
                adapter?.notifyItemChanged(i)
                break
            }
        }
    }

    /**
     * For API failures, the server message is not shown; a generic network message is shown
     * instead.
     */
    override fun favoriteOnFailedApi(errorCode: Int, msg: String) {
        context?.run {
            ToastCompat.customToast(this@run, R.string.prepare_lessons_load_error_net)
        }
    }

    /**
     * For service failures, the message received from the server is shown as is.
     */
    override fun favoriteOnFailedService(errorCode: Int, msg: String) {
        context?.run {
            ToastCompat.customToast(this@run, msg)
        }
    }

}
