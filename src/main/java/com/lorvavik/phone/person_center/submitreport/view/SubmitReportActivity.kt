/*
 * Shows a report for one publish id split across two ViewPager tabs, labelled from titeleList or,
 * for exercise resources, titeleList2. onCreate runs initData, initView and initEvent in that
 * order. initData reads the extras, builds or restores the two ReportFragments and asks
 * PublishDetailPresenter for the detail. The presenter answers through getPublishDetailSuccess or
 * getPublishDetailFail, which forward the result to every fragment and then rewrite the tab counts
 * and the red point. totalNum holds the latest new-verify count and is handed to ShowCameraDialog
 * when the add menu is tapped.
 */
package com.lorvavik.phone.person_center.submitreport.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.lorvavik.okaytitlebar.TitleBar
import com.lorvavik.phone.commons.resource.ResourceUtil
import com.lorvavik.phone.person_center.R
import com.lorvavik.phone.person_center.submitreport.bean.ReportInfo

class SubmitReportActivity : AppCompatActivity(), IBaseView {

    /**
     * Fragments are notified before the tabs change; newVerifyCount!! throws if the ReportInfo has
     * no count, and a missing student list passes a null size through.
     */
    override fun getPublishDetailSuccess(reportInfo: ReportInfo) {
        for (fragment in fragments) {
            fragment.onSuccess(reportInfo)
        }
        updateFinishRedPoint(reportInfo.newVerifyCount!!,
            reportInfo.completedStudent?.size,
                reportInfo.unfinishedStudent?.size)
    }

    override fun getPublishDetailFail(errorMsg: String) {
        for (fragment in fragments) {
            fragment.onFail(errorMsg)
        }
        // On failure both counts show 0, and a redNum of 0 hides the red point and resets totalNum
        // to 0.
        updateFinishRedPoint(0,0,0)
    }

    lateinit var publishDetailPresenter:PublishDetailPresenter

    var publishId: String? = null

    var resId: Int? = null

    var resType: Int? = null

    var fileType:String? = null
    var answerFlag:Boolean? = null

    var showCameraDialog: ShowCameraDialog? = null

    /**
     * Last newVerifyCount received; reset to 0 by updateRedPoint or by a failed load.
     */
    var totalNum = 0

    val titeleList = listOf("已查看", "未查看")
    val titeleList2 = listOf("已提交", "未提交")

    /**
     * Index order matches the tab order: index 0 is the first tab, index 1 the second.
     */
    val fragments = mutableListOf<ReportFragment>()

    companion object {
        fun startSubmitReportActivity(
            activity: Activity,
            publishId: String,
            resId: Int,
            resType: Int,
            answerFlag: Boolean
        ) {
            val bundle = Bundle().apply {
                putString("publish_id", publishId)
                putInt("res_id", resId)
                putInt("res_type", resType)
                putBoolean("answer_flag",answerFlag)
            }
            val intent = Intent().apply {
                // Started through an implicit action rather than the class name; the extras keys
                // below must match the ones read in initData.
                action = "oktphone.person.center.submit.report"
                putExtras(bundle)
            }
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_submit_report)
        initData()
        initView()
        initEvent()
    }

    fun initData() {
        publishDetailPresenter = PublishDetailPresenter(this, this)
        // Looks for a fragment the FragmentManager restored under the pager's default tag, so a
        // recreated activity reuses it; otherwise it creates a new one. The first tab uses
        // newInstance(1) and the second newInstance(0).
        val fragment1 = (supportFragmentManager.findFragmentByTag("android:switcher:${R.id.srViewPager}:0")
                as? ReportFragment) ?: ReportFragment.newInstance(1)
        val fragment2 = (supportFragmentManager.findFragmentByTag("android:switcher:${R.id.srViewPager}:1")
                as? ReportFragment) ?: ReportFragment.newInstance(0)
        fragments.add(fragment1)
        fragments.add(fragment2)
        // resType defaults to -1 and resId to 0 when absent. startSubmitReportActivity never puts
        // file_type, so fileType stays null on that path.
        intent.extras?.apply {
            publishId = getString("publish_id")
            resId = getInt("res_id")
            resType = getInt("res_type", -1)
            fileType = getString("file_type")
            answerFlag = getBoolean("answer_flag")
        }
        // initView relies on the values read above: publishId, resId and answerFlag are
        // force-unwrapped there and throw if the extras lacked them.
        getDataFromNet()
    }

    fun getDataFromNet() {
        publishDetailPresenter.getPublishDetail(publishId!!, resId!!, resType!!)
    }

    fun initView() {
        showCameraDialog = ShowCameraDialog(this, publishId!!, resId!!)

        findViewById<RelativeLayout>(R.id.addMenuView).setOnClickListener {
            // Passes the count from the most recent load, or 0 if none has arrived or
            // updateRedPoint reset it.
            showCameraDialog?.show(totalNum)
        }

        if (answerFlag!!) {
            findViewById<RelativeLayout>(R.id.addMenuView).visibility =
                View.VISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.addMenuView).visibility =
                View.INVISIBLE
        }

        // Stays hidden until updateFinishRedPoint gets a count above zero.
        findViewById<View>(R.id.msgRedPoint).visibility = View.INVISIBLE
    }

    fun initEvent() {
        findViewById<TitleBar>(R.id.srTitleBar).setOnNavigationBackListener {
            finish()
        }
        findViewById<ViewPager>(R.id.srViewPager).apply {
            adapter = object : FragmentPagerAdapter(supportFragmentManager) {
                // Hands the pager the shared fragments list, so index n here is the same object
                // the presenter callbacks notify.
                override fun getItem(position: Int): Fragment = fragments[position]
                override fun getCount(): Int = fragments.size
            }
        }

        // This listener only restyles the tabFinishFlagTv of a tab's custom view and returns early
        // for tabs that have none.
        findViewById<TabLayout>(R.id.srTabLayout).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {}

            override fun onTabUnselected(tab: TabLayout.Tab) {
                val customView = tab.customView ?: return
                customView.findViewById<TextView>(R.id.tabFinishFlagTv).apply {
                    setTextColor(ContextCompat.getColor(this@SubmitReportActivity,R.color.color_88A1B3))
                    paint?.isFakeBoldText = false
                    setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        this@SubmitReportActivity.resources.getDimension(R.dimen.sp_16))
                }
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                val customView = tab.customView ?: return
                customView.findViewById<TextView>(R.id.tabFinishFlagTv).apply {
                    setTextColor(ContextCompat.getColor(this@SubmitReportActivity,R.color.textColorBlue))
                    paint?.isFakeBoldText = true
                    setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        this@SubmitReportActivity.resources.getDimension(R.dimen.sp_18))
                }

            }
        })

        // Creates one tab per adapter page; the adapter supplies no page titles, so the custom
        // views below carry all the tab text.
        findViewById<TabLayout>(R.id.srTabLayout).setupWithViewPager(findViewById(R.id.srViewPager))

        // Stops early if the layout has fewer tabs than titles, because getTabAt returns null.
        for (index in 0 until titeleList.size) {
            val tab = findViewById<TabLayout>(R.id.srTabLayout).getTabAt(index) ?: break
            val tabView =
                LayoutInflater.from(this).inflate(
                    R.layout.table_report_finish,
                    tab.view as ViewGroup,
                    false
                )
            val tabTextView: TextView = tabView.findViewById<TextView>(R.id.tabFinishFlagTv)
            if(ResourceUtil.isExercise(resType!!,fileType)){
                tabTextView.text = titeleList2[index]
            }else{
                tabTextView.text = titeleList[index]
            }

            // Tab 0 starts in the selected style, since the pager opens on page 0 and no selection
            // event restyles it at that point.
            if (index == 0) {
                tabTextView.apply {
                    setTextColor(ContextCompat.getColor(this@SubmitReportActivity,R.color.textColorBlue))
                    paint?.isFakeBoldText = true
                    setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        this@SubmitReportActivity.resources.getDimension(R.dimen.sp_18))
                }
            } else {
                tabTextView.apply {
                    setTextColor(ContextCompat.getColor(this@SubmitReportActivity,R.color.textColorSecondDark))
                    paint?.isFakeBoldText = false
                    setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        this@SubmitReportActivity.resources.getDimension(R.dimen.sp_16))
                }
            }

            // Setting the custom view here is what lets the tab listener and updateFinishRedPoint
            // find tabFinishFlagTv later.
            tab.customView = tabView
        }

    }

    private fun updateFinishRedPoint(
        redNum: Int, finishNum: Int?,
        unFinishNum: Int?
    ) {
        // Returns without changing anything if either tab does not exist yet.
        var finishTabCustomView = findViewById<TabLayout>(R.id.srTabLayout).getTabAt(0) ?: return
        var unFinishTabCustomView = findViewById<TabLayout>(R.id.srTabLayout).getTabAt(1) ?: return

        var tabTextView: TextView? = finishTabCustomView.customView?.findViewById(R.id.tabFinishFlagTv)

        var tabUnFinishTextView: TextView? = unFinishTabCustomView.customView?.findViewById(R.id.tabFinishFlagTv)

        // For example, redNum 3 sets totalNum to 3 and shows the red point, while redNum 0 hides
        // it.
        totalNum = redNum
        if(redNum > 0){
            findViewById<View>(R.id.msgRedPoint)?.visibility = View.VISIBLE
        }else{
            findViewById<View>(R.id.msgRedPoint)?.visibility = View.INVISIBLE
        }

        // The same isExercise check picks the tab labels, so the count strings follow the chosen
        // wording; a null count is passed as a null format argument.
        if(ResourceUtil.isExercise(resType!!,fileType)){
            tabTextView?.text = getString(R.string.commit_report_finish,finishNum?.toString())
            tabUnFinishTextView?.text = getString(R.string.commit_report_unfinish,unFinishNum?.toString())
        }else{
            tabTextView?.text = getString(R.string.submit_report_finish,finishNum?.toString())
            tabUnFinishTextView?.text = getString(R.string.submit_report_unfinish,unFinishNum?.toString())
        }
    }

    /**
     * Clears the pending count so the next add-menu tap passes 0 and the red point is hidden.
     */
    fun updateRedPoint(){
        totalNum = 0
        findViewById<View>(R.id.msgRedPoint)?.visibility = View.INVISIBLE
    }

    override fun onDestroy() {
        super.onDestroy()
        // Lets the presenter release what it holds before the fragment list is cleared.
        publishDetailPresenter.onDestroy()
        showCameraDialog = null
        fragments.clear()
    }

    /**
     * Pairs the onSuccess and onFail calls that each ReportFragment receives from the presenter
     * callbacks above.
     */
    interface IGetDataNotify {
        fun onSuccess(reportInfo: ReportInfo)
        fun onFail(errMsg: String)
    }
}
