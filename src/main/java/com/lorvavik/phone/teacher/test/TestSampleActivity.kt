/*
 * Launcher list for test and feature screens. A ListView shows fixed labels, and a tap opens the
 * screen that matches the row's position. Rows and actions are linked only by index, so the label
 * array and the branches of the when block must stay in the same order.
 */
package com.lorvavik.phone.teacher.test

import android.content.Intent
import android.os.Bundle
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import com.lorvavik.phone.person_center.loginaccount.LoginAccountActivity
import com.lorvavik.phone.person_center.setting.TeacherSettingActivity
import com.lorvavik.phone.person_center.submitreport.view.AnswerCardStatusActivity
import com.lorvavik.phone.person_center.submitreport.view.SubmitReportActivity
import com.lorvavik.phone.teacher.R

class TestSampleActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test_sample)
        val listView = findViewById<ListView>(R.id.listView)
        // The labels sit at indexes 0 to 9, and each index matches the same number in the click
        // handler below.
        listView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, arrayOf(
            "网络测试入口",
            "TitleBar测试入口",
            "Permissions测试入口",
            "发布任务测试入口",
            "设置页",
            "帐号登陆的主界面",
            "不同状态桢(加载,异常页,空页面)",
            "自定义通用异常页面",
            "提交报告测试入口",
            "答题卡提交状态页"
        ))
        // Finds the same ListView again by id and binds the click handler to it. For example,
        // tapping the third label gives position 2, which opens PermissionsSampleActivity. A
        // position with no branch does nothing.
        findViewById<ListView>(R.id.listView).onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                when (position) {
                    0 -> {
                        startActivity(Intent(this, NetSampleActivity::class.java))
                    }
                    1 -> {
                        startActivity(Intent(this, TitleBarSampleActivity::class.java))
                    }
                    2 -> {
                        startActivity(Intent(this, PermissionsSampleActivity::class.java))
                    }
                    3 -> {
                        startActivity(Intent(this, PublishTaskSampleActivity::class.java))
                    }
                    4 -> {
                        startActivity(Intent(this, TeacherSettingActivity::class.java))
                    }
                    5 -> {
                        startActivity(Intent(this, LoginAccountActivity::class.java))
                    }
                    6 -> {
                        startActivity(Intent(this, FrameSampleActivity::class.java))
                    }
                    7 -> {
                        startActivity(Intent(this, ErrorViewActivity::class.java))
                    }
                    8 -> {
                        // Fixed sample arguments are passed to the report screen; what each one
                        // means is defined by SubmitReportActivity.
                        SubmitReportActivity.startSubmitReportActivity(
                            this,
                            "11",
                            22,
                            33,
                            false
                        )
                    }
                    9 -> {
                        // Fixed sample arguments, as with row 8; their meaning is set by
                        // AnswerCardStatusActivity.
                        AnswerCardStatusActivity.startAnswerCardActivity(this, "11", 22, "1")
                    }
                }
            }
    }
}
