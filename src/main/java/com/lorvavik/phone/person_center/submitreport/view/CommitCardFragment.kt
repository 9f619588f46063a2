/*
 * Shows a grid of cards for one publish id, resource id and category taken from the fragment
 * arguments, loading them through CommitCardPresenter on first display, on pull-to-refresh and on
 * error retry. onActivityCreated reads the arguments and creates the presenter before building
 * views, and the presenter answers through getCommitSuccess or getCommitFail. FrameWrapper is set
 * to frame 1 before a request, then to 0, 2 or the error frame by the result. Category 2 may raise
 * a grey masker over the list, while category 1 may get a full-width notify item at the top.
 */
package com.lorvavik.phone.person_center.submitreport.view

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.lorvavik.phone.commons.views.OkErrorView
import com.lorvavik.phone.commons.widgets.frame.FrameWrapper
import com.lorvavik.phone.commons.widgets.refresh.FootView
import com.lorvavik.phone.commons.widgets.refresh.HeaderView
import com.lorvavik.phone.person_center.R
import com.lorvavik.phone.person_center.submitreport.adapter.CommitCardAdapter
import com.lorvavik.phone.person_center.submitreport.bean.CommitCardInfo
import com.lorvavik.phone.person_center.utils.ToastUtil
import pulltorefresh.BasePullToRefresh
import pulltorefresh.RefreshMode
import pulltorefresh.header.IView
import pulltorefresh.recycleview.PullToRefreshRecycleView
import pulltorefresh.recycleview.layoutmanager.PtrGridLayoutManager

/**
 *已提交未提交card类
 */
class CommitCardFragment : Fragment(), ICardBaseView {
    var rootView: View? = null
    var publishId: String? = null
    var resId: Int? = null
    var cateType: Int? = null
    lateinit var commitCardPresent: CommitCardPresenter
    lateinit var commitCardAdapter: CommitCardAdapter
    lateinit var finishRv: PullToRefreshRecycleView
    var frameWrapper: FrameWrapper? = null
    var tvIKnow: TextView? = null
    /**
     * Stays true until the first category 2 list reaches the adapter; it decides whether the
     * masker is posted at once or after a 500 ms delay.
     */
    var firstData = true;

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        //view有可能会走两遍，之前没有当前view，则直接用；否则删除之前的
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_commit_card, container, false)
        } else {
            (rootView?.parent as? ViewGroup)?.removeView(rootView)
        }
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Order matters: initView ends by requesting data with publishId!!, resId!! and
        // cateType!!, so the arguments must already be read, and arguments from newInstance must
        // exist or those unwraps throw.
        initData()
        initView()
    }

    fun initData() {
        cateType = arguments?.getInt(CATE_TYPE)
        publishId = arguments?.getString(PUBLISH_ID)
        resId = arguments?.getInt(RES_ID)
        commitCardPresent = CommitCardPresenter(this, requireActivity())
    }

    fun initView() {
        frameWrapper = FrameWrapper(requireView().findViewById<View>(R.id.frameView) as ViewGroup, R.style.FrameReportStyle)
        tvIKnow = rootView?.findViewById(R.id.tvIKonw)

        finishRv = rootView!!.findViewById<View>(R.id.finishRV) as PullToRefreshRecycleView
        (finishRv.getRefreshView<View>() as RecyclerView).isVerticalScrollBarEnabled = false
        finishRv.addHeaderView((HeaderView(requireContext()) as IView))
        finishRv.addFooterView(FootView(requireContext()) as IView)
        // Only pulling from the start fires reFresh, which reloads the whole detail instead of
        // appending pages.
        finishRv.setRefreshMode(RefreshMode.ONLY_PULL_START)
        commitCardAdapter = CommitCardAdapter(activity)

        // 通知项占满一整行，其余每行三个
        var layoutManager = object : PtrGridLayoutManager(requireContext(), 3) {
            override fun getSpanCount(position: Int): Int {
                // Example: a notify item followed by four cards gives rows of 1 (full width), 3
                // and 1 items.
                if ((commitCardAdapter.datas[position] as CommitCardInfo.CardInfo).notifyFlag == 1) {
                    return 3;
                }
                return 1;
            }
        }
        finishRv.setLayoutManager(layoutManager)
        finishRv.setAdapter(commitCardAdapter)

        finishRv.setRefreshListener(object : BasePullToRefresh.RefreshListener {
            override fun reFresh() {
                commitCardPresent.getPublishDetail(publishId!!, resId!!, cateType!!)
            }

        })

        commitCardAdapter.setKListener(object : CommitCardAdapter.KClickListener {
            override fun onKClick(info: CommitCardInfo.CardInfo?, position: Int) {
                if (info == null || info.answer.isNullOrEmpty()) {
                    ToastUtil.toast(requireContext(), "学生当前没有答题卡");
                    return
                }
                ImageShowActivity.startImageShowActivity(
                    requireActivity(), info.answer!!, 0, position
                )
            }

        })

        // Frame 1 is shown before the first request; the retry listener sets it again before
        // reloading.
        frameWrapper?.setFrame(1)
        frameWrapper?.setContentDisplay(true)

        //加载错误切换
        (requireView().findViewById<View>(R.id.errorLayout) as OkErrorView).addRetryClickListener {
            frameWrapper?.setFrame(1)
            commitCardPresent.getPublishDetail(publishId!!, resId!!, cateType!!)
        }

        //【置灰蒙层】默认不显示。当已提交且展示提示窗，开启
        val fl = requireView().findViewById<FrameLayout>(R.id.notifyMasker)
        fl.visibility = View.GONE
        // The button records the acknowledgement through setIKnowFinishAlready, while tapping the
        // masker itself only hides it and records nothing.
        tvIKnow?.setOnClickListener {
            ShowNotifyLookDialog.setIKnowFinishAlready(requireContext())
            requireView().findViewById<FrameLayout>(R.id.notifyMasker).visibility = View.GONE
        }
        requireView().findViewById<FrameLayout>(R.id.notifyMasker).setOnClickListener {
            //消费点击事件
            requireView().findViewById<FrameLayout>(R.id.notifyMasker).visibility = View.GONE
        }

        // The first load; the answer arrives in getCommitSuccess or getCommitFail.
        commitCardPresent.getPublishDetail(publishId!!, resId!!, cateType!!)

    }

    /**
     * Ends the refresh, switches to frame 0 and then branches on cateType; a category other than 1
     * or 2 leaves the adapter unchanged.
     */
    override fun getCommitSuccess(reportInfo: CommitCardInfo) {
        finishRv.onRefreshDone(true)
        frameWrapper?.setFrame(0)
        frameWrapper?.setContentDisplay(true)
        if (cateType == 2) {
            // Only a non-null empty list selects frame 2; a null list falls through to
            // setData(null).
            if (reportInfo.list != null && reportInfo.list!!.size == 0) {
                frameWrapper?.setFrame(2)
                return
            }
            val firstOpen = ShowNotifyLookDialog.isFirstOpenFinish(requireContext())
            // On later loads the masker appears after 500 ms, on the first load in the next
            // main-loop pass; both use view?. so a destroyed view is skipped.
            if (firstOpen && !firstData) {
                Handler(Looper.getMainLooper()).postDelayed(Runnable {
                    view?.findViewById<FrameLayout>(R.id.notifyMasker)?.visibility =
                        View.VISIBLE
                }, 500)
            }
            if (firstOpen && firstData) {
                Handler(Looper.getMainLooper()).post {
                    view?.findViewById<FrameLayout>(R.id.notifyMasker)?.visibility =
                        View.VISIBLE
                }
            }
            commitCardAdapter.setData(reportInfo.list)
            firstData = false
        } else if (cateType == 1) {

            // Unlike category 2, the empty case here still calls setData below, so the adapter is
            // cleared.
            if (reportInfo.list != null && reportInfo.list!!.size == 0) {
                frameWrapper?.setFrame(2)
            } else {
                //列表添加【通知图片】数据项
                val firstOpen = ShowNotifyLookDialog.isFirstOpenUnFinish(requireContext())
                if (firstOpen) {
//                        展示提示弹框
                    reportInfo.list?.add(0, CommitCardInfo.CardInfo().apply {
                        this.notifyFlag = 1//展示使用、指定类型
                    })
                }
            }
            commitCardAdapter.setData(reportInfo.list)
        }
    }

    /**
     * errorMsg is not shown; content is hidden and the error frame, whose retry reloads, is
     * selected.
     */
    override fun getCommitFail(errorMsg: String) {
        finishRv.onRefreshDone(true)
        frameWrapper?.setContentDisplay(false)
        frameWrapper?.setFrame(R.id.errorLayout)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the presenter that initData created.
        commitCardPresent.onDestroy()
    }

    companion object {
        val PUBLISH_ID = "publish_id"
        val RES_ID = "res_id"
        val CATE_TYPE = "cate_type"

        /**
         * Packs the three values under the companion keys that initData reads back.
         */
        fun newInstance(publishId: String, resId: Int, cateType: Int): CommitCardFragment {
            val args = Bundle().apply {
                this.putString(PUBLISH_ID, publishId)
                this.putInt(RES_ID, resId)
                this.putInt(CATE_TYPE, cateType)
            }
            return CommitCardFragment().apply {
                arguments = args
            }
        }
    }


}
