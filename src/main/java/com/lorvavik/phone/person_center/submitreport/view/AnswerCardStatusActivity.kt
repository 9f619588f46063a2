/*
 * Shows two answer card pages in a ViewPager under a TabLayout, each page a CommitCardFragment for
 * the same publish id and resource id. Callers open it through startAnswerCardActivity, which puts
 * those ids and a from value in the intent extras. onCreate runs initData, which reads the extras
 * and fills the fragment list, before initEvent, which binds the pager adapter to that list, sets
 * custom tab labels and picks the starting page.
 */
package com.lorvavik.phone.person_center.submitreport.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.lorvavik.okaytitlebar.TitleBar
import com.lorvavik.phone.person_center.R

class AnswerCardStatusActivity : AppCompatActivity() {
    /**
     * Tab labels by page index; index 0 labels the first fragment and index 1 the second, so both
     * lists must keep the same order.
     */
    val titeleList = listOf<String>("已完成", "验证中")

    val fragments = mutableListOf<Fragment>()


    var publishId: String? = null
    var resId: Int? = null
    var fromWhere: String? = null

    companion object {
        val PUBLISH_ID: String = "publish_id"
        val RES_ID: String = "res_id"
        val RES_TYPE: String = "res_type"
        val From: String = "from"

        /**
         * 打开答题卡状态页面
         */
        fun startAnswerCardActivity(
            activity: Activity,
            publishId: String,
            resId: Int,
            from: String
        ) {
            val bundle = Bundle().apply {
                putString(PUBLISH_ID, publishId)
                putInt(RES_ID, resId)
                putString(From, from)
            }
            val intent = Intent(activity, AnswerCardStatusActivity::class.java).apply {
                putExtras(bundle)
            }
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_answer_card)
        initData()
        initEvent()
    }

    fun initData() {

        val bundle = intent.extras
        publishId = bundle?.getString(PUBLISH_ID)
        resId = bundle?.getInt(RES_ID)
        fromWhere = bundle?.getString(From)
        // The !! operators throw if the activity started without extras or without a publish id; a
        // missing res_id reads as 0, not null. The first page gets type 2 and the second type 1,
        // matching the titeleList order.
        val commitCardFragment1 = CommitCardFragment.newInstance(publishId!!, resId!!, 2)
        val commitCardFragment2 = CommitCardFragment.newInstance(publishId!!, resId!!, 1)
        fragments.add(commitCardFragment1)
        fragments.add(commitCardFragment2)
    }

    fun initEvent() {
        val titleBar = findViewById<TitleBar>(R.id.answerCardTitleBar)
        titleBar.setOnNavigationBackListener {
            finish()
        }
        val viewPager = findViewById<ViewPager>(R.id.answerCardViewPager)
        // The adapter reads fragments directly, so initData must have filled the list before this
        // runs.
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(p0: Int) = fragments[p0]

            override fun getCount(): Int {
                return fragments.size
            }
        }
        // Recolors only the custom label; tabs without a custom view are skipped by the safe call.
        findViewById<TabLayout>(R.id.answerCardTabLayout).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                tab.customView?.apply {
                    val flagTv = findViewById<TextView>(R.id.tabFinishFlagTv)
                    flagTv.setTextColor(ContextCompat.getColor(this@AnswerCardStatusActivity, R.color.color_0A2233))
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                tab.customView?.apply {
                    val flagTv = findViewById<TextView>(R.id.tabFinishFlagTv)
                    flagTv.setTextColor(ContextCompat.getColor(this@AnswerCardStatusActivity, R.color.color_88A1B3))
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }

        })
        // setupWithViewPager builds the tabs from the adapter, so it must run before the loop
        // below reads them with getTabAt.
        findViewById<TabLayout>(R.id.answerCardTabLayout)
            .setupWithViewPager(findViewById<ViewPager>(R.id.answerCardViewPager))
        // 设置tablayout text 内容
        (0 until titeleList.size).forEach {
            // A missing tab returns from initEvent entirely, which also skips the default page
            // selection below.
            val tab = findViewById<TabLayout>(R.id.answerCardTabLayout).getTabAt(it) ?: return
            val view = LayoutInflater.from(this).inflate(R.layout.table_report_finish,tab.view as ViewGroup,false)
            val tabFlagTv = view.findViewById<TextView>(R.id.tabFinishFlagTv)
            tabFlagTv.text = titeleList[it]
            // Initial colors assume page 0 is selected, matching what the listener applies.
            if(it == 0){
                tabFlagTv.setTextColor(ContextCompat.getColor(this, R.color.color_0A2233))
            }else{
                tabFlagTv.setTextColor(ContextCompat.getColor(this, R.color.color_88A1B3))
            }
            tab.customView = view
        }
        // 默认选中的tab
        if (fromWhere.equals("1")) {
            findViewById<ViewPager>(R.id.answerCardViewPager).currentItem = 1
        } else {
            findViewById<ViewPager>(R.id.answerCardViewPager).currentItem = 0
        }

    }


}
