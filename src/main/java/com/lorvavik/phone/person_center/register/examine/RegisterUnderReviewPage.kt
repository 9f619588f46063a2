/*
 * Shows a registration-under-review page for one applicant, started either with a phone number or
 * with an already-fetched RegisterExamineInfo. If the info extra is present, it is rendered
 * straight away; otherwise a loading view is shown, RegisterExamineModel is asked for the info by
 * phone, and the container switches to the data layout on success or to an error view with retry
 * on failure. The model is cancelled when the page is destroyed.
 */
package com.lorvavik.phone.person_center.register.examine

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.lorvavik.okaytitlebar.TitleBar
import com.lorvavik.phone.commons.utils.callCustomerService
import com.lorvavik.phone.commons.views.OKSimpleLoading
import com.lorvavik.phone.commons.views.OkErrorView
import com.lorvavik.phone.commons.widgets.getApplication
import com.lorvavik.phone.commons.widgets.Ext.showOneChild
import com.lorvavik.phone.person_center.R
import com.lorvavik.phone.person_center.register.examine.bean.RegisterExamineResponse.RegisterExamineInfo

/**
 * 注册审核中界面
 *
 */
class RegisterUnderReviewPage : AppCompatActivity() {

    /**
     * Falls back to an empty string when the extra is missing, so the blank check in onCreate
     * covers both absent and empty values.
     */
    private val phone by lazy {
        intent.getStringExtra("phone") ?: ""
    }

    private val info by lazy {
        // The safe cast yields null when the extra is missing or of another type, which sends
        // loading down the network path.
        intent.getSerializableExtra("info") as? RegisterExamineInfo
    }

    private val container by lazy { findViewById<FrameLayout>(R.id.container) }

    internal val model = RegisterExamineModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Finishes before inflating any layout when neither a phone nor an info is available,
        // since there is nothing to load.
        if (phone.isBlank() && info == null) {
            finish()
            return
        }
        setContentView(R.layout.activity_register_under_review)
        findViewById<TitleBar>(R.id.titleLayout).setOnNavigationBackListener {
            finish()
        }

        // Shared by the immediate path and the success callback. A schoolType of 1 shows
        // titleTextLayout640 instead of titleTextLayout, and a sex of 1 shows 男 while any other
        // value shows 女.
        val showDataLayout = { it: RegisterExamineInfo ->
            findViewById<LinearLayout>(R.id.dataLayout).also {
                showOneChild(container, it)
            }
            // schoolType 为 1 时显示 titleTextLayout640，否则显示 titleTextLayout
            findViewById<LinearLayout>(R.id.titleTextLayout640).visibility = if(it.schoolType==1) View.VISIBLE else View.GONE
            findViewById<LinearLayout>(R.id.titleTextLayout).visibility = if(it.schoolType==1) View.GONE else View.VISIBLE
            findViewById<TextView>(R.id.callPhoneText).setOnClickListener {
                // 电话咨询
                callCustomerService()
            }
            findViewById<TextView>(R.id.nameText).text = it.userName
            findViewById<TextView>(R.id.genderText).text = if (it.sex == 1) "男" else "女"
            findViewById<TextView>(R.id.schoolText).text = it.schoolName
            findViewById<TextView>(R.id.stageText).text = it.stageName
            findViewById<TextView>(R.id.subjectText).text = it.subjectName
        }
        // 加载数据
        val load = {
            if (this.info != null) {
                // The !! is needed because smart casts do not apply to a lazily delegated
                // property.
                showDataLayout(this.info!!)
            } else {
                showOneChild(container, findViewById<OKSimpleLoading>(R.id.loading))
                // The failure callback ignores res and msg and only shows the error view.
                model.getRegisterExamineInfo(phone, success = {
                    showDataLayout(it)
                }, failed = { res, msg ->
                    showOneChild(container, findViewById<OkErrorView>(R.id.errorLayout))
                })
            }
        }
        // Retry reruns the same load lambda, so it repeats the request with the same phone.
        findViewById<OkErrorView>(R.id.errorLayout).addRetryClickListener {
            load()
        }
        load()
    }

    override fun onDestroy() {
        super.onDestroy()
        model.cancel()
    }

    companion object {
        fun launch(phone:String) {
            val app = getApplication()
            Intent(app, RegisterUnderReviewPage::class.java).also {
                // NEW_TASK is required because startActivity is called on the application context
                // rather than an activity.
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                it.putExtra("phone", phone)
                app.startActivity(it)
            }
        }

        /**
         * Passing info makes the page skip the network fetch.
         */
        fun launch(info: RegisterExamineInfo) {
            val app = getApplication()
            Intent(app, RegisterUnderReviewPage::class.java).also {
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                it.putExtra("info", info)
                app.startActivity(it)
            }
        }
    }
}
