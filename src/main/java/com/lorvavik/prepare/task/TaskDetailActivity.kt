/*
 * Shows one published task's details, using the resource id, type and name taken from the
 * launching intent. onCreate gives the id and type to the presenter with setData, then loadDetail
 * asks it to load, and the presenter reports back through the IView callbacks. Those callbacks
 * switch the FrameWrapper between its loading, empty, error and content frames. loadDataSuccess
 * fills the header views and builds the resource list, whose item clicks open a resource detail
 * screen or send a report intent.
 */
package com.lorvavik.prepare.task

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorvavik.phone.commons.account.AccountManger
import com.lorvavik.phone.commons.account.AccountUtil
import com.lorvavik.phone.commons.resource.DetailManger
import com.lorvavik.phone.commons.resource.ResourceConstant
import com.lorvavik.phone.commons.resource.ResourceUtil
import com.lorvavik.phone.commons.resource.beans.Resource
import com.lorvavik.phone.commons.utils.DateUtils
import com.lorvavik.phone.commons.widgets.frame.FrameWrapper
import com.lorvavik.prepare.R
import com.lorvavik.prepare.task.bean.TaskDetailBean
import com.lorvavik.prepare.task.detail.TaskDetailAdapter
import com.lorvavik.prepare.task.detail.TaskDetailContract
import com.lorvavik.prepare.task.detail.TaskDetailPresenter
import com.lorvavik.teacher.phone.widgets.library.toast.ToastCompat
import kotlinx.android.synthetic.main.activity_task_detail.*

class TaskDetailActivity : AppCompatActivity(), TaskDetailContract.IView {

    // setData is called in onCreate before the first loadDetail, so every load uses the intent's
    // id and type; with an invalid id setData is skipped but loading still runs.
    private val presenter: TaskDetailContract.IPresenter = TaskDetailPresenter()
    private lateinit var frameWrapper: FrameWrapper
    // Holds the intent's name only until loadDataSuccess replaces the title with data.name.
    private var taskName: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_task_detail)
        // The -1 default sends a missing extra into the error branch, for example no RES_ID gives
        // -1 < 0 and a toast.
        val id = intent.getIntExtra(ResourceConstant.ExtraKey.RES_ID, -1)
        if (id < 0) {
            ToastCompat.customToast(applicationContext, R.string.task_detail_error)
        } else {
            taskName = intent.getStringExtra(ResourceConstant.ExtraKey.NAME)
            presenter.setData(intent.getIntExtra(ResourceConstant.ExtraKey.RES_TYPE, -1), id)
        }
        // Must exist before initData, because the presenter's callbacks all switch frames through
        // it.
        frameWrapper = FrameWrapper(frameView, R.style.HomeFrameStyle)
        titleBar.setNavigationClickListener { finish() }
        setTitle(taskName)
        initData()
        // Retry reloads with the id and type that the presenter already holds from onCreate.
        errorLayout.addRetryClickListener {
            initData()
        }
    }

    private fun initData() {
        // Passes this activity, the same object that getOkGoTag returns.
        presenter.loadDetail(this)
    }

    private fun setTitle(title: String?) {
        title?.let { titleBar.setNavigationTitle(it) }
    }

    override fun loadDataSuccess(data: TaskDetailBean) {
        setTitle(data.name)
        frameWrapper.setFrame(0)
        taskDetailAbstract.visibility = View.VISIBLE
        // the end time is shown only for timestamps past this value
        val endTime = if (data.endTimestamp > 1337595002000) {
            // A null result here makes taskStateText hide the end-time view.
            this.endTime.context.getString(R.string.task_end_timestamp,
                    DateUtils.times(data.endTimestamp, DateUtils.TimeType.all))
        } else {
            null
        }

        // State 1 maps to progressing (red), 2 to ended (gray), 3 to not published (blue), and any
        // other value to the error text (gray).
        when (data.state) {
            1 -> {
                taskStateText(getString(R.string.task_state_progressing), endTime, R.drawable.arc_red_bg, R.color.color_FF6856)
            }
            2 -> {
                taskStateText(getString(R.string.task_state_ended), endTime, R.drawable.arc_gary_bg, R.color.color_88A1B3)
            }
            3 -> {
                taskStateText(getString(R.string.task_state_not_publish), endTime, R.drawable.arc_blue_bg, R.color.color_0082FF)
            }
            else -> {
                taskStateText(getString(R.string.task_state_error), endTime, R.drawable.arc_gary_bg, R.color.color_88A1B3)
            }
        }

        val publisher = getString(R.string.task_resource_count, data.resourceCount)
        resourceCount.text = publisher

        // Joins knowledge names into a path, for example [A, B, C] gives "A > B > C"; a null or
        // empty list leaves the text empty.
        val buffer = StringBuffer()
        buffer.append("")
        data.knowledgeList?.takeIf { it.isNotEmpty() }?.let {
            buffer.append(it.first().kname)
            for ((index, knowledge) in it.withIndex()) {
                if (index > 0) {
                    buffer.append(" > " + knowledge.kname)
                }
            }
        }
        publishKnowledge.text = buffer
        taskDetailAbstract.visibility = View.VISIBLE
        resourceList.layoutManager = LinearLayoutManager(resourceList.context, RecyclerView.VERTICAL, false)
        val resList = data.resList
        // With a null list no adapter is set and the answer-card tip keeps its current visibility.
        if (resList != null) {
            val publishListAdapter = TaskDetailAdapter(resList).apply {
                // Builds a Resource from the clicked item, with fromType 3 and the current uid,
                // and registers a titled TaskResourceDetailStyle with DetailManger before starting
                // the detail activity.
                addItemClickListener {
                    val resource = Resource()
                    resource.resId = it.resId.toString()
                    resource.resType = it.resType
                    resource.fileType = it.fileType
                    resource.name = it.resName
                    resource.uid = AccountManger.uid
                    resource.fromType = 3
                    val style = TaskResourceDetailStyle()
                    it.resName?.let { it1 -> style.setNavigationTitle(it1) }
                    DetailManger.setDetailTitle(style)
                    ResourceUtil.startActivity(this@TaskDetailActivity, resource, false)
                }
                addItemReportListener {
                    // The report screen is reached through an implicit action, with the item's ids
                    // and file type as bundle extras.
                    val intent = Intent("oktphone.person.center.submit.report")
                    val bundle = Bundle()
                    bundle.putString("publish_id", it.publishId.toString())
                    bundle.putInt("res_id", it.resId)
                    bundle.putInt("res_type", it.resType)
                    bundle.putString("file_type", it.fileType)
                    // True only when the task is not expired, the item is an answer card and
                    // getUserAnswerCard returns true; an expired task always gives false.
                    var answerFlag = !data.isExpired && it.isAnswerCard && AccountUtil.getUserAnswerCard(resourceList.context)
                    bundle.putBoolean("answer_flag", answerFlag)
                    intent.putExtras(bundle)
                    startActivity(intent)
                }
            }
            resourceList.adapter = publishListAdapter
            AccountUtil.getUserAnswerCard(resourceList.context)
            // The tip shows when at least one item is an answer card.
            answerCardDownTip.visibility = if (resList.any { it.isAnswerCard }) View.VISIBLE else View.GONE
        }
    }

    // Shows the error frame first, then a toast: codes 1002 to 1004 get a fixed message, and any
    // other code gets a message with the code appended, for example 500 adds "500".
    override fun onFailedApi(errorCode: Int, msg: String) {
        showNetError()
        when (errorCode) {
            1002, 1003, 1004 -> {
                ToastCompat.customToast(this, R.string.prepare_lessons_load_error_net)
            }
            else -> {
                ToastCompat.customToast(this, getString(R.string.prepare_lessons_load_error_net_code) + errorCode)
            }
        }
    }

    private fun showNetError() {
        // Selects the error frame by its view id, while the other frames are selected by index.
        frameWrapper.setFrame(R.id.errorLayout)
    }

    override fun onFailedService() {
        showNetError()
    }

    override fun onShowLoading() {
        frameWrapper.setFrame(1)
    }

    override fun onTokenError() {
        // Clears activities and then opens login.
        AccountUtil.clearActivity()
        AccountUtil.startLogin(this)
    }

    override fun onEmpty() {
        frameWrapper.setFrame(2)
    }

    // The background goes to the state label, but textColor tints only the end-time text; a null
    // endTime hides that view.
    private fun taskStateText(stateText: String?, endTime: String?, background: Int, textColor: Int) {
        taskState.setBackgroundResource(background)
        this.endTime.setTextColor(ContextCompat.getColor(this.endTime.context, textColor))
        taskState.text = stateText
        if (endTime != null) {
            this.endTime.visibility = View.VISIBLE
            this.endTime.text = endTime
        } else {
            this.endTime.visibility = View.GONE
        }
    }

    override fun getOkGoTag(): Any {
        return this
    }
}
