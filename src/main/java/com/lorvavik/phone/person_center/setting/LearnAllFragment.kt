/*
 * Shows one paged list of Knowledge results for a single level filter (TOTAL, GOOD, COMMON or
 * POOR) and role type, acting as the view of a ReportListPresenter. newInstance stores the filter,
 * role and page 1 in the arguments, onCreate reads them back, and onCreateView builds the list and
 * attaches the presenter. The host then calls loadData or initParams with class, grade, stage and
 * subject ids, which requests page 1; the results replace the adapter data, while pulling the
 * footer requests the next page and appends it. pageNum moves forward after each successful
 * response, so it always names the next page to fetch. Every presenter call is null-guarded, so
 * loading before onCreateView or after onDestroyView does nothing.
 */
package com.lorvavik.phone.person_center.setting

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.tabs.TabLayout
import com.lorvavik.phone.commons.widgets.divider.RecycleViewItemDecoration
import com.lorvavik.phone.commons.widgets.refresh.FootView
import com.lorvavik.phone.commons.widgets.refresh.HeaderView
import com.lorvavik.phone.person_center.R
import com.lorvavik.phone.person_center.beans.Knowledge
import com.lorvavik.phone.person_center.emotion.list.ReportListContact
import com.lorvavik.phone.person_center.emotion.list.ReportListPresenter

import java.lang.ref.WeakReference

import pulltorefresh.RefreshMode
import pulltorefresh.recycleview.PullToRefreshRecycleView

class LearnAllFragment : Fragment(), ReportListContact.View {
    /**
     * Sent to the presenter as the level argument; it stays TOTAL only when the fragment has no
     * arguments.
     */
    private var fragmentType: Int = TOTAL
    /**
     * The next page to request: set back to 1 by loadData, initParams and reset, and raised by one
     * after each successful list callback.
     */
    private var pageNum: Int = 1
    private var myAdapter: KnowledgeAdapter? = null
    private var myRecyclerView: PullToRefreshRecycleView? = null
    private var contentLayout: FrameLayout? = null
    private var emptyLayout: FrameLayout? = null
    private var errorLayout: FrameLayout? = null
    /**
     * Only the adapter's first, empty backing list; setData swaps in the response list, so later
     * appends do not reach this one.
     */
    private val mKnowledges: ArrayList<Knowledge> = ArrayList()
    private var subjectName: String = ""
    private var hasLoadMore: Boolean = true
    private var roleType: Int = 3

    /**
     * Used by loadMoreData to post its delayed request, and cleared in onDestroyView so that
     * nothing is posted to a destroyed view.
     */
    private var view: WeakReference<View>? = null



    private var presenter: ReportListPresenter<LearnAllFragment>? = null


    /**
     * 加载数据时需要更新的参数
     */
    private var classId: Int = 0
    private var gradeId: Int = 0
    private var stageId: Int = 0
    private var subjectId: Int = 0


    private var init: Boolean = true


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If a key is missing, getInt returns 0; if there are no arguments, the defaults TOTAL, 1
        // and 3 stay.
        arguments?.let {
            fragmentType = it.getInt(KEY)
            pageNum = it.getInt(PAGE_NUM)
            roleType = it.getInt(ROLE_TYPE)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_learn_all, container, false)
        this.view = WeakReference(view)
        initView(view)
        // Runs after initView so that presenter callbacks find the layouts and adapter ready; a
        // new presenter is created for each view because onDestroyView sets it to null.
        initPresenter()
        return view
    }

    private fun initPresenter() {
        if (presenter == null)
            presenter = ReportListPresenter()
        presenter?.run {
            if (!hasViewAttached()) attachView(this@LearnAllFragment)
        }
    }

    //加载数据
    fun loadData(classId: Int, gradeId: Int, stageId: Int, subjectId: Int, subjectName: String) {
        // Starts a fresh query: the filters are kept for later load-more requests, and page 1 is
        // requested through getReportList, so its result replaces the list.
        this.pageNum = 1
        this.init = true
        this.classId = classId
        this.gradeId = gradeId
        this.stageId = stageId
        this.subjectId = subjectId
        this.subjectName = subjectName
        initData(classId, gradeId, fragmentType, 1, roleType, stageId, subjectId)
    }

    /**
     * Goes to getReportList, whose success callback replaces the data; loadMoreData below goes to
     * getMoreReportList, whose callback appends.
     */
    private fun initData(classId: Int, gradeId: Int, level: Int, pageNum: Int, type: Int, stageId: Int, subjectId: Int) {
        presenter?.getReportList(
            classId,
            gradeId,
            level,
            pageNum,
            type,
            stageId, subjectId
        )
    }

    private fun loadMoreData(classId: Int, gradeId: Int, level: Int, pageNum: Int, type: Int, stageId: Int, subjectId: Int) {
        presenter?.getMoreReportList(
            classId,
            gradeId,
            level,
            pageNum,
            type,
            stageId, subjectId
        )
    }

    fun initParams(
        classId: Int,
        gradeId: Int,
        stageId: Int,
        subjectId: Int,
        subjectName: String
    ) {
        // Sets the same fields that loadData sets again straight after, so calling this has the
        // same effect as calling loadData.
        this.init = true
        this.classId = classId
        this.gradeId = gradeId
        this.pageNum = 1
        this.stageId = stageId
        this.subjectId = subjectId
        this.subjectName = subjectName
        this.loadData(classId, gradeId, stageId, subjectId, subjectName)
    }

    private fun initData() {
        presenter?.getReportList(
            classId,
            gradeId,
            fragmentType,
            pageNum,
            roleType,
            stageId, subjectId
        )
    }


    /**
     * showContent, showError and showEmpty each leave exactly one of the three layouts visible.
     */
    private fun showContent() {
        contentLayout?.visibility = View.VISIBLE
        emptyLayout?.visibility = View.GONE
        errorLayout?.visibility = View.GONE
    }

    private fun showError() {
        contentLayout?.visibility = View.GONE
        emptyLayout?.visibility = View.GONE
        errorLayout?.visibility = View.VISIBLE
    }

    private fun showEmpty() {
        contentLayout?.visibility = View.GONE
        emptyLayout?.visibility = View.VISIBLE
        errorLayout?.visibility = View.GONE
    }


    private fun initView(view: View) {
        contentLayout = view.findViewById(R.id.contentLayout)
        emptyLayout = view.findViewById(R.id.emptyLayout)
        errorLayout = view.findViewById(R.id.errorLayout)
        showContent()

        // subjectName is still empty at this point; the name given to loadData reaches the adapter
        // through setData on the first successful response.
        myAdapter = KnowledgeAdapter(mKnowledges, subjectName)
        myRecyclerView = view.findViewById(R.id.recyclerview)
        myRecyclerView?.apply {
            // Posted so that the activity's tab_main TabLayout has been measured; its measured
            // height becomes the list's floating title height.
            post {
                activity?.let {
                    it.findViewById<TabLayout>(R.id.tab_main).apply {
                        val floatHeight = this.measuredHeight
                        myRecyclerView!!.setFloatingTitleHeight(floatHeight)
                    }
                }
            }
            addHeaderView(HeaderView(context, null))
            addFooterView(FootView(context))
            setLayoutManager(LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false))

            addItemDecoration(RecycleViewItemDecoration().apply {
                setColorDrawable(ContextCompat.getColor(context, R.color.commonBgColor))
                setStrokeWidth(resources.getDimensionPixelOffset(R.dimen.dp_1))
            })
            myAdapter?.let {
                setAdapter(it)
            }
            setRefreshMode(RefreshMode.ONLY_PULL_END)
            setOnPullFooterToRefreshListener(object : pulltorefresh.BasePullToRefresh.OnPullFooterToRefreshListener {
                override fun loadMore() {
                    // The footer listener checks with the presenter first, so a finished list only
                    // closes the footer and sends no request.
                    if (noMore()) {
                        hasLoadMore = false
                        stopFootRefresh()
                    } else {
                        hasLoadMore = true
                        loadMoreData()
                    }
                }
            })
        }
    }

    /**
     * The recycler view is looked up through getView both now and when the delay ends, so nothing
     * runs once the view is gone. The delay is the library's delayRefreshTime plus 100 ms, and
     * noMore is checked at that later moment.
     */
    private fun stopFootRefresh() {
        getView()?.findViewById<PullToRefreshRecycleView>(R.id.recyclerview)?.let { recyclerView ->
            recyclerView.postDelayed(
                {
                    getView()?.findViewById<PullToRefreshRecycleView>(R.id.recyclerview)?.apply {
                        onFooterRefreshDone(noMore())
                    }
                }, recyclerView.config.delayRefreshTime.toLong() + 100
            )
        }
    }

    private fun noMore(): Boolean {
        // Comparing with false makes a null presenter count as having more pages.
        return presenter?.hasMore() == false
    }

    private fun loadMoreData() {
        //前端显示页码，从1开始
        view?.get()?.postDelayed({
            // Uses the stored filters and the current pageNum; after page 1 has loaded, pageNum is
            // 2, so page 2 is requested.
            loadMoreData(classId,
                gradeId,
                fragmentType,
                pageNum,
                roleType,
                stageId, subjectId)
            stopFootRefresh()
        }, 100)
    }

    /**
     * Replaces the adapter contents with this response, passes the latest subject name and closes
     * the footer; pageNum then moves past the page just shown.
     */
    override fun reportListSuccess(reportList: ArrayList<Knowledge>) {
        showContent()
        myAdapter?.apply {
            setData(reportList, subjectName)
            stopFootRefresh()
        }
        pageNum += 1
    }

    /**
     * Adds this page after the rows already shown, then advances pageNum the same way as a first
     * load.
     */
    override fun reportListMoreSuccess(reportList: ArrayList<Knowledge>) {
        showContent()
        myAdapter?.apply {
            append(reportList)
            stopFootRefresh()
        }
        pageNum += 1
    }

    /**
     * Hides the list but keeps pageNum, so the next request still asks for the same page.
     */
    override fun reportListEmpty() {
        showEmpty()
    }

    override fun reportListError(displayMessage: String) {
        showError()
    }

    /**
     * Detaching the presenter and dropping both references turns late presenter callbacks and load
     * calls into no-ops.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        Log.e("TAG", "onDestroyView")
        presenter?.detachView()
        presenter = null
        myAdapter = null
        view?.clear()
    }

    /**
     * Only resets the counters; the adapter keeps its rows, and the next request asks for page 1.
     */
    fun reset() {
        this.hasLoadMore = true
        this.pageNum = 1
    }

    companion object {
        /**
         * The level values passed to newInstance and then to the presenter; TOTAL is also the
         * default.
         */
        const val TOTAL = -1
        const val GOOD = 1
        const val COMMON = 2
        const val POOR = 3
        private const val KEY = "fragment_type"
        private const val PAGE_NUM = "page_num"
        private const val ROLE_TYPE = "role_type"
        /**
         * value becomes fragmentType, and the starting page is always 1.
         */
        fun newInstance(value: Int, roleType: Int): LearnAllFragment {
            val arg = Bundle().apply {
                putInt(KEY, value)
                putInt(PAGE_NUM, 1)
                putInt(ROLE_TYPE, roleType)
            }
            val fragment = LearnAllFragment()
            fragment.arguments = arg
            return fragment
        }
    }
}
