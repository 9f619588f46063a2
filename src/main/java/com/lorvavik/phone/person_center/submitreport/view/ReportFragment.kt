/*
 * Shows one list of students from a report in a three-column pull-to-refresh grid, with a frame
 * wrapper that switches between display states. The list is chosen by the category passed in at
 * creation. Fetching is handed to the host SubmitReportActivity, and onSuccess and onFail apply
 * the outcome. A result that arrives while there is no view is kept in reportInfo and shown later
 * by initView. For that reason initData must run before initView, because onSuccess branches on
 * cateType. Pull-to-refresh and the error view's retry both lead to getData.
 */
package com.lorvavik.phone.person_center.submitreport.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lorvavik.phone.commons.views.OkErrorView
import com.lorvavik.phone.commons.widgets.frame.FrameWrapper
import com.lorvavik.phone.commons.widgets.refresh.FootView
import com.lorvavik.phone.commons.widgets.refresh.HeaderView
import com.lorvavik.phone.person_center.R
import com.lorvavik.phone.person_center.submitreport.adapter.StudentAdpter
import com.lorvavik.phone.person_center.submitreport.bean.ReportInfo
import com.lorvavik.teacher.phone.widgets.library.frame.FrameViewLayout

import pulltorefresh.BasePullToRefresh
import pulltorefresh.RefreshMode
import pulltorefresh.recycleview.PullToRefreshRecycleView

class ReportFragment : Fragment(), SubmitReportActivity.IGetDataNotify {
    /**
     * Kept across view recreation, so the already inflated layout is reused instead of being
     * inflated again.
     */
    var rootView: View? = null
    var cateType: Int? = null
    var frameWrapper: FrameWrapper? = null
    /**
     * Last report received, cached so that a view created later can still show it.
     */
    var reportInfo: ReportInfo? = null
    lateinit var studentAdpter: StudentAdpter

    companion object {

        val CATE_TYPE = "cate_type"

        /**
         * Stores cateType in the arguments bundle, which the framework restores on recreation, so
         * initData can read it back.
         */
        fun newInstance(cateType: Int): ReportFragment {
            val bundle = Bundle()
            bundle.putInt(CATE_TYPE, cateType)
            val fragment = ReportFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A reused root may still be attached to its old container, so it is detached first,
        // because an Android View can have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_finish_report, container, false)
        } else {
            (rootView!!.parent as ViewGroup?)?.removeView(rootView)
        }
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initData comes first because initView may call onSuccess, which reads cateType.
        initData()
        initView()
    }

    fun initData() {
        cateType = arguments?.getInt(CATE_TYPE)
    }

    fun initView() {
        frameWrapper = FrameWrapper(requireView().findViewById<FrameViewLayout>(R.id.frameView), R.style.FrameReportStyle)
        val rvPullToRefresh = requireView().findViewById<PullToRefreshRecycleView>(R.id.rvReport)
        val mContext = requireContext()
        rvPullToRefresh.addHeaderView(HeaderView(mContext))
        rvPullToRefresh.addFooterView(FootView(mContext))
        rvPullToRefresh.setRefreshMode(RefreshMode.ONLY_PULL_START)
        (rvPullToRefresh.getRefreshView() as RecyclerView?)?.isVerticalScrollBarEnabled = false
        val hostActivity = activity
        val layoutManager = GridLayoutManager(hostActivity, 3)
        studentAdpter = StudentAdpter(hostActivity)
        rvPullToRefresh.setLayoutManager(layoutManager)
        rvPullToRefresh.setAdapter(studentAdpter)
        rvPullToRefresh.setRefreshListener(object : BasePullToRefresh.RefreshListener {
            override fun reFresh() {
                getData()
            }
        })
        // Frame 1 is set before any result arrives and again on retry. onSuccess then moves to
        // frame 0 or 2, and onFail moves to the error layout.
        frameWrapper?.setFrame(1)
        requireView().findViewById<OkErrorView>(R.id.errorLayout).addRetryClickListener {
            frameWrapper?.setFrame(1)
            getData()
        }
        // Applies a result that was received before this view existed.
        reportInfo?.let { onSuccess(it) }
    }

    /**
     * Casting the host to SubmitReportActivity ties this fragment to that activity; a different
     * host makes the cast throw.
     */
    private fun getData() {
        (activity as SubmitReportActivity).getDataFromNet()
    }

    override fun onSuccess(reportInfo: ReportInfo) {
        // The result can arrive before the pager has made this page's view (initView shows it then) or
        // after the view is gone. In that case no view work is done.
        this.reportInfo = reportInfo
        if(view == null){
            return
        }
        requireView().findViewById<PullToRefreshRecycleView>(R.id.rvReport)?.onRefreshDone(true)
        frameWrapper?.setFrame(0)
        frameWrapper?.setContentDisplay(true)
        // Category 1 shows completedStudent and category 0 shows unfinishedStudent; any other
        // value leaves the adapter untouched. A list with zero entries switches to frame 2, while
        // a null list is passed to setData and the frame stays 0. For example, cateType 1 with an
        // empty completedStudent ends on frame 2.
        when (cateType) {
            1 -> {
                studentAdpter.setData(reportInfo.completedStudent)

                if (reportInfo.completedStudent != null && reportInfo.completedStudent!!.size == 0) {
                    frameWrapper?.setFrame(2)
                }
            }
            0 -> {
                studentAdpter.setData(reportInfo.unfinishedStudent)
                if (reportInfo.unfinishedStudent != null && reportInfo.unfinishedStudent!!.size == 0) {
                    frameWrapper?.setFrame(2)
                }
            }
        }
    }

    override fun onFail(errMsg: String) {
        if(view == null){
            return
        }
        requireView().findViewById<PullToRefreshRecycleView>(R.id.rvReport)?.onRefreshDone(true)
        frameWrapper?.setContentDisplay(false)
        // The error layout's view id is passed to setFrame here, not a small frame number like the
        // other calls.
        frameWrapper?.setFrame(R.id.errorLayout)
    }

    /**
     * Each destroyed page calls onDestroy on the activity's shared publishDetailPresenter, so
     * destroying any one page reaches it.
     */
    override fun onDestroy() {
        super.onDestroy()
        (activity as SubmitReportActivity).publishDetailPresenter.onDestroy()
    }

}
