/*
 * Lets the user publish a list of chosen resources as one of four task kinds, selected through
 * TaskTypeView: course, prepare, homework or evaluation. onCreate reads the resources from the
 * launching intent and converts them to PublishResource entries. It restores the last used catalog
 * and wires the per-type views, the task name field and the catalog picker to onChange, which
 * enables the release button only when the current kind's inputs are complete. Pressing release
 * builds a request from the visible view and passes it to ReleaseAttributePresenter. The
 * IReleaseAttribute overrides switch the frame wrapper between its loading, error and success
 * frames, and onActivityResult feeds returned class lists and catalogs back into the views and
 * ids.
 */
package com.lorvavik.prepare.release

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.lorvavik.commonbusiness.listeners.onBlockClick
import com.lorvavik.okaytitlebar.TitleBar
import com.lorvavik.phone.commons.account.AccountManger
import com.lorvavik.phone.commons.account.AccountUtil
import com.lorvavik.phone.commons.resource.ResourceUtil
import com.lorvavik.phone.commons.resource.beans.Resource
import com.lorvavik.phone.commons.umeng.UMengEvent
import com.lorvavik.phone.commons.widgets.frame.FrameWrapper
import com.lorvavik.prepare.R
import com.lorvavik.prepare.beans.ClassInfo
import com.lorvavik.prepare.beans.LastSelectedCatalogBean
import com.lorvavik.prepare.beans.PublishAnswerBean
import com.lorvavik.prepare.beans.PublishCourseReqBean
import com.lorvavik.prepare.beans.PublishResource
import com.lorvavik.prepare.beans.PublishTaskReqBean
import com.lorvavik.prepare.beans.ReleaseBean
import com.lorvavik.prepare.beans.SelectedCatalogBean
import com.lorvavik.prepare.catalog.view.CatalogActivity
import com.lorvavik.prepare.commons.KnowledgeLocalModel
import com.lorvavik.prepare.release.callback.OnDataChangeListener
import com.lorvavik.prepare.release.presenter.ReleaseAttributePresenter
import com.lorvavik.prepare.release.view.CourseView
import com.lorvavik.prepare.release.view.EvaluationView
import com.lorvavik.prepare.release.view.HomeworkView
import com.lorvavik.prepare.release.view.IReleaseAttribute
import com.lorvavik.prepare.release.view.PrepareView
import com.lorvavik.prepare.release.view.TaskTypeView
import com.lorvavik.prepare.release.view.TaskTypeView.Companion.COURSE
import com.lorvavik.prepare.release.view.TaskTypeView.Companion.EVALUATION
import com.lorvavik.prepare.release.view.TaskTypeView.Companion.HOMEWORK
import com.lorvavik.prepare.release.view.TaskTypeView.Companion.PREPARE
import com.lorvavik.prepare.release.view.TeachingMethedView
import com.lorvavik.teacher.phone.widgets.library.activity.ActivityStackManager
import com.lorvavik.teacher.phone.widgets.library.frame.FrameViewLayout
import com.orhanobut.logger.Logger

class ReleaseAttributeActivity : AppCompatActivity(), IReleaseAttribute, OnDataChangeListener {
    private val TAG = ReleaseAttributeActivity::class.java.simpleName

    /**
     * Assigned early in initData, before any finish() path, so onDestroy can always reach it once
     * onCreate has run.
     */
    lateinit var releaseAttributePresenter: ReleaseAttributePresenter

    /**
     * Can stay uninitialized when no stored catalog is found; the catalog click handler checks
     * isInitialized before passing it on.
     */
    lateinit var lastKnowledgeCatalog: LastSelectedCatalogBean

    /**
     * Chooses which per-type view is visible, which check onChange runs, which release method is
     * used and which follow-up button releaseSuccess shows; it starts as HOMEWORK to match the
     * initial TaskTypeView selection.
     */
    var selectionPosition = HOMEWORK

    /**
     * Kept so onDestroy can clear the shared TaskTypeView.onClickListener only if it is still this
     * instance's listener.
     */
    private var taskTypeClickListener: TaskTypeView.OnClickListener? = null

    /**
     * Zero means no catalog has been resolved; onChange keeps the release button disabled while
     * either id is 0.
     */
    var directoryId: Int = 0
    var systemId: Int = 0
    /**
     * Renames the JVM getter so it does not clash with the getResources() method inherited from
     * Context; inside Kotlin the name still refers to this list.
     */
    @get:JvmName("getResources_2")
    var resources = ArrayList<PublishResource>()
    /**
     * The raw selection from the intent's "items" extra; releaseSuccess reads it again to decide
     * on the answer-card label.
     */
    lateinit var resourceList: ArrayList<Resource>

    private lateinit var viewFrameWrapper: FrameWrapper


    var uMentEvent = UMengEvent()

    /**
     * Computed once in initData from resources; it controls the answer option in homework and
     * prepare requests and in their views.
     */
    var showPublishAnswer = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_prepare_relese_attribute)
        initData()
    }

    private fun initData() {
        viewFrameWrapper = FrameWrapper(findViewById<FrameViewLayout>(R.id.frameView) as ViewGroup, R.style.FrameFullScreenStyle)
        // At this point systemId and directoryId are still 0, so the onChange call inside showView
        // only disables the release button.
        showView(selectionPosition)
        releaseAttributePresenter = ReleaseAttributePresenter(this)
        releaseAttributePresenter.requestRemoteLivePermission()

        // A failed cast or lookup here is only logged. If reading "items" fails, resourceList
        // stays uninitialized and the check below finishes the activity. If only the catalog
        // lookup fails, directoryId and systemId keep their default 0, and onChange keeps the
        // release button off until a catalog is chosen in the picker.
        try {

            resourceList = intent.getSerializableExtra("items") as ArrayList<Resource>
            // Returning here leaves initData entirely, so none of the listeners below are
            // installed before the activity finishes.
            if(AccountManger.uid == null){
                Logger.t(TAG).e("user uid is null")
                finish()
                return
            }
            lastKnowledgeCatalog = KnowledgeLocalModel().getLastKnowledgeCatalog(AccountManger.uid!!)!!
            updateDirectoryAndSystemId()
        } catch (e: Exception) {
            Logger.t(TAG).e(e.message.toString())
        }

        if (!::resourceList.isInitialized || resourceList.size == 0) {
            Logger.t(TAG).e(getString(R.string.prepare_lessons_resource_name_empty))
            finish()
            return
        }
        // Must run after resourceList is set and before the two checks below, since both read the
        // converted resources list.
        handleReleaseResource()

        // A shared companion flag, so it is set before the HOMEWORK selection is applied to the
        // type view.
        TaskTypeView.forbiddenEvaluation = isForbiddenEvaluation()

        findViewById<TaskTypeView>(R.id.taskTypeView).selectPosition(HOMEWORK)

        showPublishAnswer = isShowPublishAnswer()

        findViewById<HomeworkView>(R.id.homeworkView).showPublishAnswer(showPublishAnswer)

        findViewById<PrepareView>(R.id.prepareView).showPublishAnswer(showPublishAnswer)

        findViewById<TitleBar>(R.id.titleBar).setNavigationClickListener(View.OnClickListener {
            finish()

        })
        taskTypeClickListener = object : TaskTypeView.OnClickListener {
            override fun click(position: Int) {
                showView(position)
            }

        }
        // Stored on the shared companion, so the last created activity owns it until onDestroy
        // removes it.
        TaskTypeView.onClickListener = taskTypeClickListener!!

        findViewById<TextView>(R.id.goRelease).setOnClickListener {
            releaseTask()
        }
        // Evaluates the initial state once the catalog ids may have been filled in by the try
        // block above.
        onChange()

        findViewById<TextView>(R.id.taskCatalogTv).setOnClickListener {


            //跳转到资源目录选择界面
            // With no stored catalog yet, the picker opens empty and the user chooses the system there.
            ActivityRouter.toCatalogActivity(it.context as Activity, if (::lastKnowledgeCatalog.isInitialized) lastKnowledgeCatalog else null)
        }


        // All four per-type views report edits to onChange, so their class lists and times
        // re-trigger validation.
        findViewById<CourseView>(R.id.courseView).setOnDataChangeListener(this)

        findViewById<PrepareView>(R.id.prepareView).setOnDataChangeListener(this)

        findViewById<HomeworkView>(R.id.homeworkView).setOnDataChangeListener(this)

        findViewById<EvaluationView>(R.id.evaluationView).setOnDataChangeListener(this)


        // Only afterTextChanged is used; every edit of the task name re-runs the validation for
        // the current kind.
        findViewById<EditText>(R.id.taskName).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                onChange()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
    }

    /**
     * 资源发布需要的目录参数 对应lastKnowledgeCatalog 中的systemId 以及 directoryId
     */
    private fun updateDirectoryAndSystemId() {

        // The system id comes from the top-level bean, while the directory id and label are taken
        // from its children chain, so the top-level name never appears in the label.
        systemId = lastKnowledgeCatalog.systemId!!.toInt()
        directoryId = getDirectoryId(lastKnowledgeCatalog.children!!)

        findViewById<TextView>(R.id.taskCatalogTv).text = getDirectoryName(lastKnowledgeCatalog.children!!, "")
    }

    /**
     * 获取用户最后使用的知识目录，递归到最后一层目录
     */
    private fun getDirectoryId(selectedCatalogBean: SelectedCatalogBean): Int {

        var directoryId: Int
        if (selectedCatalogBean.children != null) {
            directoryId = getDirectoryId(selectedCatalogBean.children!!)
        } else {
            directoryId = selectedCatalogBean.id!!.toInt()
        }
        return directoryId
    }


    /**
     * Builds the label along the same chain, joining names with ">" and ending at the deepest
     * node. Example: names "Unit 1"→"Lesson 2" give "Unit 1>Lesson 2".
     */
    private fun getDirectoryName(selectedCatalogBean: SelectedCatalogBean, directoryName: String): String {

        var directoryName = directoryName
        if (selectedCatalogBean.children != null) {
            directoryName = getDirectoryName(selectedCatalogBean.children!!, directoryName + selectedCatalogBean.name + ">")
        } else {
            directoryName += selectedCatalogBean.name
        }
        return directoryName
    }

    /**
     * 禁用答题评测的情况：
     * 1、选择了2个或2个以上的资源
     * 2、选择了1个资源但资源类型不是习题
     */
    private fun isForbiddenEvaluation(): Boolean {
        return if (resources.size != 1) {
            true
        } else if (!ResourceUtil.isExercise(resources.get(0).resType, resources.get(0).fileType)) {
            true
        } else {
            false
        }
    }

    /**
     * 只有包含习题类型才显示习题答案
     */
    private fun isShowPublishAnswer(): Boolean {
        // Returns true as soon as any single resource is an exercise; an empty list gives false.
        return resources.any { ResourceUtil.isExercise(it.resType, it.fileType) }
    }

    /**
     * Appends to resources without clearing it, so it must run only once. A null resId becomes 0.
     * resRecommendType is 1 for favorites and for the user's own items, and 2 only when the item
     * is neither.
     */
    private fun handleReleaseResource() {
        for (i in 0 until resourceList.size) {
            var resource = PublishResource()
            resource.fileType = resourceList.get(i).fileType
            resource.resId = resourceList.get(i).resId?.toInt() ?: 0
            resource.resType = resourceList.get(i).resType
            if (!resourceList.get(i).isFavorite) {
                if (!resourceList.get(i).isMine) {
                    resource.resRecommendType = 2
                } else {
                    resource.resRecommendType = 1
                }
            } else {
                resource.resRecommendType = 1
            }
            resources.add(resource)
        }
    }

    /**
     * For one of the four known positions exactly one per-type view is shown; any other value only
     * updates selectionPosition. onChange then re-validates for the new kind.
     */
    public fun showView(position: Int) {
        selectionPosition = position
        if (position == COURSE) {
            findViewById<CourseView>(R.id.courseView).visibility = View.VISIBLE
            findViewById<EvaluationView>(R.id.evaluationView).visibility = View.GONE
            findViewById<HomeworkView>(R.id.homeworkView).visibility = View.GONE
            findViewById<PrepareView>(R.id.prepareView).visibility = View.GONE
        } else if (position == PREPARE) {
            findViewById<CourseView>(R.id.courseView).visibility = View.GONE
            findViewById<EvaluationView>(R.id.evaluationView).visibility = View.GONE
            findViewById<HomeworkView>(R.id.homeworkView).visibility = View.GONE
            findViewById<PrepareView>(R.id.prepareView).visibility = View.VISIBLE
        } else if (position == HOMEWORK) {
            findViewById<CourseView>(R.id.courseView).visibility = View.GONE
            findViewById<EvaluationView>(R.id.evaluationView).visibility = View.GONE
            findViewById<HomeworkView>(R.id.homeworkView).visibility = View.VISIBLE
            findViewById<PrepareView>(R.id.prepareView).visibility = View.GONE
        } else if (position == EVALUATION) {
            findViewById<CourseView>(R.id.courseView).visibility = View.GONE
            findViewById<EvaluationView>(R.id.evaluationView).visibility = View.VISIBLE
            findViewById<HomeworkView>(R.id.homeworkView).visibility = View.GONE
            findViewById<PrepareView>(R.id.prepareView).visibility = View.GONE
        }
        onChange()
    }

    /**
     * Sends the analytics event before dispatching on selectionPosition; it relies on onChange
     * having enabled the button rather than re-checking the inputs itself.
     */
    fun releaseTask() {
        uMentEvent.releaseWork(this)
        if (selectionPosition == COURSE) {
            releaseCourse()
        } else if (selectionPosition == PREPARE) {
            releasePrepare()
        } else if (selectionPosition == HOMEWORK) {
            releaseHomework()
        } else if (selectionPosition == EVALUATION) {
            releaseEvaluation()
        }
    }

    /**
     *
     * 前一个页面返回的数据，数据用来设置发布目标，统计发布目标个数
     *
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK) {
            return
        }
        // Request codes route the returned class list by kind: 100 to the prepare view, 200 to
        // course, 300 to homework and 400 to evaluation.
        if (requestCode == 100) {
            if (data != null) {
                var classInfos = data.getSerializableExtra("classInfos") as ArrayList<ClassInfo>
                findViewById<PrepareView>(R.id.prepareView).updateView(classInfos)
            }
        }
        if (requestCode == 200) {
            if (data != null) {
                var classInfos = data.getSerializableExtra("classInfos") as ArrayList<ClassInfo>
                findViewById<CourseView>(R.id.courseView).updateView(classInfos)
            }
        }
        if (requestCode == 300) {
            if (data != null) {
                var classInfos = data.getSerializableExtra("classInfos") as ArrayList<ClassInfo>
                findViewById<HomeworkView>(R.id.homeworkView).updateView(classInfos)
            }
        }
        if (requestCode == 400) {
            if (data != null) {
                var classInfos = data.getSerializableExtra("classInfos") as ArrayList<ClassInfo>
                findViewById<EvaluationView>(R.id.evaluationView).updateView(classInfos)
            }
        }
        //选择目录返回
        if (requestCode == 500) {
            if (data != null) {
                lastKnowledgeCatalog = data.getSerializableExtra(CatalogActivity.CATALOG) as LastSelectedCatalogBean
                updateDirectoryAndSystemId()
                onChange()
            }
        }
    }

    /**
     * The answer-card label is used only when the account setting allows it and at least one of
     * the original resources is an exercise.
     */
    override fun releaseSuccess() {
        var showAnswerCard = AccountUtil.getUserAnswerCard(applicationContext)
        if (showAnswerCard) {
            showAnswerCard = resourceList.any { ResourceUtil.isExercise(it.resType, it.fileType) }
        }

        // Pending resource tasks for this uid are cleared, and the "release" and "detail" activity
        // groups are closed once publishing has succeeded.
        PublishTaskManage.clearResourceTaskByUid(AccountManger.uid)

        ActivityStackManager.getInstance().clear("release")
        ActivityStackManager.getInstance().clear("detail")

        if (showAnswerCard) {
            findViewById<FrameViewLayout>(R.id.frameView).findViewById<TextView>(R.id.tv_look_detail)?.setText(R.string.prepare_lessons_look_answer_card)
        } else {
            findViewById<FrameViewLayout>(R.id.frameView).findViewById<TextView>(R.id.tv_look_detail)?.setText(R.string.prepare_lessons_look_detal)

        }
        // The course kind hides the follow-up button and keeps intentType 0. Prepare, homework and
        // evaluation show it with intentType 8, 6 and 7, which match the sceneType each release
        // method sends.
        var intentType = 0
        var tvGoTaskVisibility = View.GONE
        if (selectionPosition == COURSE) {
            tvGoTaskVisibility = View.GONE
        } else if (selectionPosition == PREPARE) {
            intentType = 8
            tvGoTaskVisibility = View.VISIBLE
        } else if (selectionPosition == HOMEWORK) {
            intentType = 6
            tvGoTaskVisibility = View.VISIBLE
        } else if (selectionPosition == EVALUATION) {
            intentType = 7
            tvGoTaskVisibility = View.VISIBLE
        }
        // The follow-up button opens the task screen through an implicit action with the chosen
        // intentType and then finishes this activity.
        findViewById<FrameViewLayout>(R.id.frameView).findViewById<View>(R.id.tv_go_task).run {
            visibility = tvGoTaskVisibility
            onBlockClick {
                startActivity(Intent("ktphone.prepare.task.TaskActivity").apply {
                    putExtra("intentType", intentType)
                })
                finish()
            }
        }
        // The success frame is shown only after the labels and the follow-up button have been set
        // up.
        viewFrameWrapper.setFrame(R.id.releaseSuccess)

    }

    /**
     * Only the course view takes the permission, since its teaching method choice includes the
     * remote option.
     */
    override fun remotePermission(permission: Boolean) {
        findViewById<CourseView>(R.id.courseView).setRemotePermission(permission)
    }

    /**
     * Sends the homework view's classes and abort time as endTimestamp, with sceneType 6. The
     * answer bean is filled in only when showPublishAnswer is true; otherwise it is sent with its
     * defaults.
     */
    private fun releaseHomework() {

        var taskName = findViewById<EditText>(R.id.taskName).text.toString().trim()
        with(findViewById<HomeworkView>(R.id.homeworkView)) {
            val publicClassObj = publicObj

            var classIds = ArrayList<Int>()
            for (classInfo in publicClassObj) {
                classIds.add(classInfo.classId)
            }
            val abortTime = abortTime

            var publishTaskReq = PublishTaskReqBean()
            publishTaskReq.classId = classIds
            publishTaskReq.directoryId = directoryId
            publishTaskReq.endTimestamp = abortTime
            publishTaskReq.name = taskName

            var publicAnswerBean = PublishAnswerBean()
            if (showPublishAnswer) {
                publicAnswerBean.type = 1
                publicAnswerBean.timestamp = 0
            }
            publishTaskReq.publishAnswer = publicAnswerBean

            var releaseBean = ReleaseBean()
            releaseBean.type = 1
            releaseBean.timestamp = 0
            publishTaskReq.release = releaseBean

            // The qualified this is needed because a plain resources inside this with block would
            // resolve against the view.
            publishTaskReq.resources = this@ReleaseAttributeActivity.resources
            publishTaskReq.sceneType = 6
            publishTaskReq.systemId = systemId

            Logger.t(TAG).d("release homework $publishTaskReq")

            releaseAttributePresenter.releaseTask(publishTaskReq)
        }

    }

    /**
     * Matches releaseHomework step for step, but reads the prepare view and sends sceneType 8.
     */
    private fun releasePrepare() {
        var taskName = findViewById<EditText>(R.id.taskName).text.toString().trim()
        with(findViewById<PrepareView>(R.id.prepareView)) {
            val publicClassObj = publicObj

            var classIds = ArrayList<Int>()
            for (classInfo in publicClassObj) {
                classIds.add(classInfo.classId)
            }
            val abortTime = abortTime

            var publishTaskReq = PublishTaskReqBean()
            publishTaskReq.classId = classIds
            publishTaskReq.directoryId = directoryId
            publishTaskReq.endTimestamp = abortTime
            publishTaskReq.name = taskName

            var publicAnswerBean = PublishAnswerBean()
            if (showPublishAnswer) {
                publicAnswerBean.type = 1
                publicAnswerBean.timestamp = 0
            }
            publishTaskReq.publishAnswer = publicAnswerBean

            var releaseBean = ReleaseBean()
            releaseBean.type = 1
            releaseBean.timestamp = 0
            publishTaskReq.release = releaseBean

            publishTaskReq.resources = this@ReleaseAttributeActivity.resources
            publishTaskReq.sceneType = 8
            publishTaskReq.systemId = systemId

            Logger.t(TAG).d("release prepare $publishTaskReq")
            releaseAttributePresenter.releaseTask(publishTaskReq)
        }
    }

    /**
     * Unlike homework and prepare, this sends limitTime instead of an end time and always fills in
     * the answer bean, whatever showPublishAnswer says.
     */
    private fun releaseEvaluation() {
        var taskName = findViewById<EditText>(R.id.taskName).text.toString().trim()
        with(findViewById<EvaluationView>(R.id.evaluationView)) {
            val publicClassObj = publicObj

            val timeLimit = limitTime

            var classIds = ArrayList<Int>()
            for (classInfo in publicClassObj) {
                classIds.add(classInfo.classId)
            }

            var publishTaskReq = PublishTaskReqBean()
            publishTaskReq.classId = classIds
            publishTaskReq.directoryId = directoryId
            publishTaskReq.limitTime = timeLimit
            publishTaskReq.name = taskName

            var publicAnswerBean = PublishAnswerBean()

            publicAnswerBean.type = 1
            publicAnswerBean.timestamp = 0

            publishTaskReq.publishAnswer = publicAnswerBean

            var releaseBean = ReleaseBean()
            releaseBean.type = 1
            releaseBean.timestamp = 0
            publishTaskReq.release = releaseBean

            publishTaskReq.resources = this@ReleaseAttributeActivity.resources
            publishTaskReq.sceneType = 7
            publishTaskReq.systemId = systemId

            Logger.t(TAG).d("release evaluation $publishTaskReq")
            releaseAttributePresenter.releaseTask(publishTaskReq)
        }
    }

    /**
     * The teaching method picked in the course view is sent as sceneType. Start and end times are
     * set only for REMOTE_COURSE and otherwise keep the bean defaults; the request goes to
     * releaseCourse, not releaseTask.
     */
    private fun releaseCourse() {
        var taskName = findViewById<EditText>(R.id.taskName).text.toString().trim()
        with(findViewById<CourseView>(R.id.courseView)) {
            val publicClassObj = publicObj

            var classIds = ArrayList<Int>()
            for (classInfo in publicClassObj) {
                classIds.add(classInfo.classId)
            }
            var publishCourseReq = PublishCourseReqBean()
            publishCourseReq.classId = classIds
            publishCourseReq.directoryId = directoryId

            if (findViewById<CourseView>(R.id.courseView).selectPosition == TeachingMethedView.REMOTE_COURSE) {
                publishCourseReq.startTimetamp = findViewById<CourseView>(R.id.courseView).beginTime
                publishCourseReq.endTimestamp = findViewById<CourseView>(R.id.courseView).endTime
            }

            publishCourseReq.name = taskName
            publishCourseReq.resources = this@ReleaseAttributeActivity.resources
            publishCourseReq.sceneType = findViewById<CourseView>(R.id.courseView).selectPosition
            publishCourseReq.systemId = systemId

            Logger.t(TAG).d("release course $publishCourseReq")

            releaseAttributePresenter.releaseCourse(publishCourseReq)
        }


    }

    /**
     * Makes the content display active before switching the wrapper to frame 1; releaseError
     * switches back to frame 0.
     */
    override fun startLoading() {
        viewFrameWrapper.setContentDisplay(true)
        viewFrameWrapper.setFrame(1)
    }

    override fun releaseError() {
        viewFrameWrapper.setFrame(0)
    }

    /**
     * The identity check means a listener installed by a newer activity instance is not cleared
     * when an older one is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        releaseAttributePresenter.onDestroy()
        taskTypeClickListener?.let {
            if (TaskTypeView.onClickListener === it) {
                TaskTypeView.onClickListener = null
            }
        }
        taskTypeClickListener = null
    }

    /**
     * The catalog check comes first for every kind, so without both ids the per-type checks never
     * run.
     */
    override fun onChange() {
        if (systemId == 0 || directoryId == 0) {
            setReleaseClickable(false, "Catalog")
            return
        }
        if (selectionPosition == COURSE) {
            checkCourse()
        } else if (selectionPosition == PREPARE) {
            checkPrepare()
        } else if (selectionPosition == HOMEWORK) {
            checkHomework()
        } else if (selectionPosition == EVALUATION) {
            checkEvaluation()
        }
    }


    /**
     * Needs a non-blank trimmed name, at least one class and a limitTime above 0; the first
     * failing test disables the button.
     */
    private fun checkEvaluation() {
        var taskName = findViewById<EditText>(R.id.taskName).text.toString()

        if (TextUtils.isEmpty(taskName.trim())) {
            setReleaseClickable(false, "Evaluation")
            return
        }

        var classes = findViewById<EvaluationView>(R.id.evaluationView).publicObj
        if (classes == null || classes.size <= 0) {
            setReleaseClickable(false, "Evaluation")
            return
        }


        if (findViewById<EvaluationView>(R.id.evaluationView).limitTime <= 0) {
            setReleaseClickable(false, "Evaluation")
            return
        }
        setReleaseClickable(true, "Evaluation")
    }

    /**
     * Needs a non-blank trimmed name, at least one class and an abortTime above 0.
     */
    private fun checkHomework() {
        val taskName = findViewById<EditText>(R.id.taskName).text.toString()

        if (TextUtils.isEmpty(taskName.trim())) {
            setReleaseClickable(false, "Homework")
            return
        }

        var classes = findViewById<HomeworkView>(R.id.homeworkView).publicObj
        if (classes == null || classes.size <= 0) {
            setReleaseClickable(false, "Homework")
            return
        }

        if (findViewById<HomeworkView>(R.id.homeworkView).abortTime <= 0) {
            setReleaseClickable(false, "Homework")
            return
        }
        setReleaseClickable(true, "Homework")
    }

    /**
     * Applies the same three tests as checkHomework to the prepare view.
     */
    private fun checkPrepare() {
        var taskName = findViewById<EditText>(R.id.taskName).text.toString()

        if (TextUtils.isEmpty(taskName.trim())) {
            setReleaseClickable(false, "Prepare")
            return
        }

        var classes = findViewById<PrepareView>(R.id.prepareView).publicObj
        if (classes == null || classes.size <= 0) {
            setReleaseClickable(false, "Prepare")
            return
        }

        if (findViewById<PrepareView>(R.id.prepareView).abortTime <= 0) {
            setReleaseClickable(false, "Prepare")
            return
        }
        setReleaseClickable(true, "Prepare")
    }

    /**
     * Needs a name and at least one class; only the remote teaching method also requires both
     * beginTime and endTime above 0.
     */
    private fun checkCourse() {
        var taskName = findViewById<EditText>(R.id.taskName).text.toString()

        if (TextUtils.isEmpty(taskName.trim())) {
            setReleaseClickable(false, "Course")
            return
        }

        var classes = findViewById<CourseView>(R.id.courseView).publicObj
        if (classes == null || classes.size <= 0) {
            setReleaseClickable(false, "Course")
            return
        }

        if (findViewById<CourseView>(R.id.courseView).selectPosition == TeachingMethedView.REMOTE_COURSE) {
            if (findViewById<CourseView>(R.id.courseView).beginTime <= 0) {
                setReleaseClickable(false, "Remote Course")
                return
            }

            if (findViewById<CourseView>(R.id.courseView).endTime <= 0) {
                setReleaseClickable(false, "Remote Course")
                return
            }
        }
        setReleaseClickable(true, "Course")
    }

    /**
     * Sets both enabled and clickable to the same value; the type string is used only in the debug
     * log.
     */
    public fun setReleaseClickable(clickAble: Boolean, type: String) {
        findViewById<TextView>(R.id.goRelease).isEnabled = clickAble
        findViewById<TextView>(R.id.goRelease).isClickable = clickAble
        Logger.t(TAG).d(type + "   " + clickAble)
    }

}
