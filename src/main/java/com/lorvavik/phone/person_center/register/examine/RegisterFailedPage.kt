/*
 * Shows a registration that failed review so the user can correct and resubmit it, for the phone
 * number passed in the launch intent. The activity only builds a full-size container and puts a
 * RegisterFailedFragment in it, handing over the phone number. The fragment loads the earlier
 * submission and its refusal reason, copies them into the selectedGender/School/Stage/Subject
 * fields, and only then wires each row, so those fields are the state every row and the confirm
 * button share. Picking a different school clears stage and subject, and picking a different stage
 * clears subject. Confirm rebuilds the info from those fields and resubmits it, then moves on to
 * the under-review page.
 */
package com.lorvavik.phone.person_center.register.examine

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.lorvavik.basic.library.widget.setOnClickListenerPreventFast
import com.lorvavik.okaytitlebar.TitleBar
import com.lorvavik.phone.commons.utils.TeacherNameUtil
import com.lorvavik.phone.commons.views.OKSimpleLoading
import com.lorvavik.phone.commons.views.OkErrorView
import com.lorvavik.phone.commons.views.dialog.BottomPopItemMenu
import com.lorvavik.phone.commons.widgets.BigButton
import com.lorvavik.phone.commons.widgets.Ext
import com.lorvavik.phone.commons.widgets.dialogutil.dismissLoading
import com.lorvavik.phone.commons.widgets.dialogutil.showLoading
import com.lorvavik.phone.person_center.R
import com.lorvavik.phone.person_center.register.RegisterModel
import com.lorvavik.phone.person_center.register.SchoolSearchPage
import com.lorvavik.phone.person_center.register.bean.SchoolSearchResp
import com.lorvavik.phone.person_center.register.bean.SubjectListResp
import com.lorvavik.phone.person_center.register.examine.bean.RegisterExamineResponse
import com.lorvavik.phone.person_center.register.showGenderSelectMenu
import com.lorvavik.phone.person_center.register.showSubjectsPopMenu
import com.lorvavik.phone.person_center.utils.ToastUtil
import com.lorvavik.phone.person_center.utils.toastOnNetworkError

/**
 * 注册信息审核未通过
 */
class RegisterFailedPage : AppCompatActivity() {

    companion object {

        /**
         * Starts this page from the application context, not from an activity.
         */
        fun launch(phone: String) {
            val application = Ext.getApplication()

            val intent = Intent(application, RegisterFailedPage::class.java)
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
            // non-activity context such as the application.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("phone", phone)

            application.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without a phone number there is nothing to load, so the activity closes before any view
        // is set.
        val phone = intent.getStringExtra("phone")
        if (phone == null) {
            finish()
            return
        }

        val layout = FrameLayout(this)
        // The fragment transaction below targets this id, so it has to be set before the replace.
        layout.id = R.id.container
        // -1 is MATCH_PARENT for both width and height.
        layout.layoutParams = ViewGroup.LayoutParams(-1, -1)
        setContentView(layout)

        // phone lives in a plain property, not in fragment arguments. A fragment the system
        // recreates would hold the empty string, so a fresh fragment with the extra is put in
        // place on every onCreate.
        supportFragmentManager
            .beginTransaction()
            .replace(
                R.id.container,
                RegisterFailedFragment().also { it.phone = phone }
            )
            .commitAllowingStateLoss()
    }

    /**
     * Holds the edit form. Its lifecycle methods drive loading, showing and resubmitting the data.
     */
    class RegisterFailedFragment : Fragment() {

        /**
         * Must be set before the view is created, because load() sends it straight away.
         */
        var phone: String = ""

        // 注册信息审核模型
        private val examineModel = RegisterExamineModel()

        /**
         * Used only for the stage list and subject lookups. Loading and resubmitting go through
         * examineModel.
         */
        val registerModel = RegisterModel()

        // 注册失败原因
        private var failedReasonText = ""

        // 选择的性别，true为男，false为女
        var selectedGenderIsMan: Boolean? = null

        /**
         * Stays null until a successful load fills it. After a school is picked in the search
         * page, it holds that page's bean, including its stageList.
         */
        var selectedSchool: SchoolSearchResp.Data? = null

        /**
         * Reset to null whenever a different school is chosen.
         */
        var selectedStage: SchoolSearchResp.Stage? = null

        /**
         * Reset to null whenever a different school or stage is chosen.
         */
        var selectedSubject: SubjectListResp.Subject? = null

        // 选中态颜色
        private val colorSelected = Color.parseColor("#222222")

        // 未选中态颜色
        val colorNormal = Color.parseColor("#757575")

        /**
         * The inflated layout holds the title bar, the error view and a container with the loading
         * and data views.
         */
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.fragment_register_failed, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)

            // Tapping the title bar closes the whole host activity, not just the fragment.
            requireView().findViewById<TitleBar>(R.id.titleBar)
                .setOnClickListenerPreventFast {
                    activity?.finish()
                }

            // Retry runs the same load as the first attempt.
            requireView().findViewById<OkErrorView>(R.id.errorLayout)
                .addRetryClickListener {
                    load()
                }

            load()
        }

        /**
         * Requests the earlier submission, then shows either the data or the error view. Both
         * callbacks return early when the view is gone, because the requireView() calls after them
         * would throw once the view is destroyed.
         */
        private fun load() {
            val container = requireView().findViewById<FrameLayout>(R.id.container)
            val loading = requireView().findViewById<OKSimpleLoading>(R.id.loading)
            // The loading view goes through Ext.showOneChild, the same call that later shows the
            // error or data view in this container.
            Ext.showOneChild(container, loading)

            examineModel.getRegisterExamineInfo(
                phone = phone,
                success = { info ->
                    if (view == null) return@getRegisterExamineInfo
                    infoSplit(info)
                    showDataLayout()
                },
                failed = { code, msg ->
                    if (view == null) return@getRegisterExamineInfo
                    val container = requireView().findViewById<FrameLayout>(R.id.container)
                    val error = requireView().findViewById<OkErrorView>(R.id.errorLayout)
                    Ext.showOneChild(container, error)
                }
            )
        }

        /**
         * Copies the response into the selection fields. Gender becomes true only when sex is 1;
         * any other value, including null, gives false, so selectedGenderIsMan is never null after
         * a load.
         */
        private fun infoSplit(info: RegisterExamineResponse.RegisterExamineInfo) {
            // 姓名
            requireView().findViewById<EditText>(R.id.nameInput).setText(info.userName)

            //  注册失败原因
            failedReasonText = info.refuseReason ?: ""

            // 性别
            selectedGenderIsMan = info.sex != null && info.sex == 1

            // 学校
            selectedSchool = SchoolSearchResp.Data().also {
                // SchoolSearchResp.Data keeps orgType as a Long. onConfirm turns it back into an
                // Int for the request.
                it.orgType = info.orgType?.toLong()
                it.schoolId = info.schoolId
                it.schoolName = info.schoolName
                // stageList starts null, so the first tap on the stage row fetches the list
                // through loadStageList.
                it.stageList = null
            }

            // 学段
            selectedStage = SchoolSearchResp.Stage().also {
                // The stage object is built even when stageId and stageName are null. Because
                // selectedStage is then non-null, checkConfirmState counts it as chosen.
                it.stageId = info.stageId
                it.stageName = info.stageName
            }

            // 科目
            selectedSubject = SubjectListResp.Subject().also {
                // Like the stage, the subject object always exists after a load, whatever ids the
                // response carries.
                it.subjectId = info.subjectId
                it.subjectName = info.subjectName
            }
        }

        /**
         * Runs only after infoSplit, because each *Logic call reads the fields it filled. It ends
         * with checkConfirmState, which sets the button's first enabled state from the loaded
         * values.
         */
        private fun showDataLayout() {
            val container = requireView().findViewById<FrameLayout>(R.id.container)
            val dataLayout = requireView().findViewById<ScrollView>(R.id.dataLayout)
            Ext.showOneChild(container, dataLayout)

            // 姓名逻辑
            nameLogic()

            // 性别逻辑
            genderLogic()

            // 学校逻辑
            schoolLogic()

            // 学段逻辑
            stageLogic()

            // 科目逻辑
            subjectLogic()

            // 确认
            requireView().findViewById<BigButton>(R.id.confirm)
                .setOnClickListenerPreventFast {
                    onConfirm()
                }

            // 注册失败原因
            requireView().findViewById<TextView>(R.id.reasonText).text = "教师信息审核未通过（ 原因：$failedReasonText ），请修改后重新提交。"

            // 修改确认按钮可点击状态
            checkConfirmState()
        }

        /**
         * The only check is on the name field, so every edit recomputes whether confirm can be
         * pressed.
         */
        private fun nameLogic() {
            requireView().findViewById<EditText>(R.id.nameInput)
                .addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    }

                    // Runs on each character change, so the button turns on or off as soon as the
                    // name becomes blank or non-blank.
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        checkConfirmState()
                    }

                    override fun afterTextChanged(s: Editable?) {
                    }
                })
        }

        /**
         * The text gets the selected colour at once, because a load always leaves a gender set.
         * The callback never calls checkConfirmState: gender is already non-null, so changing it
         * cannot change the button state.
         */
        private fun genderLogic() {
            requireView().findViewById<TextView>(R.id.genderText).setTextColor(colorSelected)
            requireView().findViewById<TextView>(R.id.genderText).text = if (selectedGenderIsMan == true) "男" else "女"

            requireView().findViewById<LinearLayout>(R.id.genderLayout)
                .setOnClickListenerPreventFast {
                    // activity is null once the fragment is detached, and then the tap does
                    // nothing.
                    val activity = activity ?: return@setOnClickListenerPreventFast

                    // Closes the keyboard so it does not cover the gender menu.
                    Ext.hideSoftKeyboard(requireView().findViewById<EditText>(R.id.nameInput))

                    showGenderSelectMenu(
                        act = activity,
                        callback = { isMan -> // true为男 false为女
                            selectedGenderIsMan = isMan
                            requireView().findViewById<TextView>(R.id.genderText).text =
                                if (isMan) "男" else "女"
                        }
                    )
                }
        }

        /**
         * The search page returns the picked school through this callback. A different school
         * makes the old stage and subject invalid, so both are cleared and shown as unselected
         * again.
         */
        private fun schoolLogic() {
            requireView().findViewById<TextView>(R.id.schoolText).text = selectedSchool?.schoolName
            requireView().findViewById<TextView>(R.id.schoolText).setTextColor(colorSelected)

            requireView().findViewById<LinearLayout>(R.id.schoolLayout)
                .setOnClickListenerPreventFast {
                    val activity = activity ?: return@setOnClickListenerPreventFast

                    // 收起键盘
                    Ext.hideSoftKeyboard(requireView().findViewById<EditText>(R.id.nameInput))
                    // Dropping focus stops the name field from reopening the keyboard when the
                    // page comes back.
                    requireView().findViewById<EditText>(R.id.nameInput).clearFocus()

                    // Picking the same schoolId again returns here and keeps the current stage and
                    // subject.
                    SchoolSearchPage.launch(activity) { bean ->
                        // 选择的与上次相同，不需更新
                        if (bean.schoolId == selectedSchool?.schoolId) return@launch

                        // The new bean brings its own stageList. If that list is empty, the stage
                        // row fetches one on the next tap.
                        selectedSchool = bean
                        requireView().findViewById<TextView>(R.id.schoolText).text = bean.schoolName

                        // 学段
                        selectedStage = null
                        requireView().findViewById<TextView>(R.id.stageText).text = "请选择"
                        requireView().findViewById<TextView>(R.id.stageText).setTextColor(colorNormal)

                        // 科目
                        selectedSubject = null
                        requireView().findViewById<TextView>(R.id.subjectText).text = "请选择"
                        requireView().findViewById<TextView>(R.id.subjectText).setTextColor(colorNormal)

                        // Stage and subject were just cleared, so the button is disabled directly;
                        // checkConfirmState would give the same result.
                        requireView().findViewById<BigButton>(R.id.confirm).isEnabled = false
                    }
                }
        }

        /**
         * The stage list is cached on selectedSchool. A tap opens the menu from the cache when it
         * holds items, and otherwise fetches the list first.
         */
        private fun stageLogic() {
            requireView().findViewById<TextView>(R.id.stageText).text = selectedStage?.stageName
            requireView().findViewById<TextView>(R.id.stageText).setTextColor(colorSelected)

            requireView().findViewById<LinearLayout>(R.id.stageLayout)
                .setOnClickListenerPreventFast {
                    val activity = activity ?: return@setOnClickListenerPreventFast

                    // selectedSchool can be null only before a load succeeds.
                    if (selectedSchool == null) {
                        ToastUtil.toast(Ext.getApplication(), "请先选择学校")
                        return@setOnClickListenerPreventFast
                    }

                    // The null check just above lets the !! go through.
                    val stageList = selectedSchool!!.stageList
                    // An empty list is handled like a missing one, so a school with no cached
                    // stages always triggers a fetch.
                    if (stageList == null || stageList.isEmpty()) {
                        // 拉取一次学段信息
                        loadStageList(activity)
                        return@setOnClickListenerPreventFast
                    }

                    showStageMenu(activity, stageList)
                }
        }

        /**
         * Fetches the school again, keyed by its schoolId, with 0 when the id is null. The stages
         * are stored on selectedSchool so later taps skip the request. Loading is dismissed before
         * the view check, so the spinner closes even when the view is gone.
         */
        private fun loadStageList(activity: Activity) {
            showLoading(activity)
            registerModel.searchSchool(
                schoolId = selectedSchool?.schoolId ?: 0,
                success = {
                    dismissLoading(activity)
                    if (view == null) return@searchSchool
                    selectedSchool?.stageList = it.stageList
                    val stageList = selectedSchool?.stageList
                    if (stageList.isNullOrEmpty()) {
                        // An answer with no stages leaves selectedSchool.stageList empty, so the
                        // next tap asks the server again.
                        ToastUtil.toast(activity, "暂无学段信息")
                        return@searchSchool
                    }
                    showStageMenu(activity, stageList)
                },
                empty = {
                    ToastUtil.toast(activity, "暂无学段信息")
                    dismissLoading(activity)
                },
                failed = { _, message ->
                    toastOnNetworkError(message)
                    dismissLoading(activity)
                }
            )
        }

        /**
         * Builds one menu item per stage, in list order, using an empty label when a stage has no
         * name.
         */
        private fun showStageMenu(
            activity: Activity,
            list: List<SchoolSearchResp.Stage>
        ) {
            // Closes the keyboard before the menu opens.
            Ext.hideSoftKeyboard(requireView().findViewById(R.id.nameInput))

            val items = ArrayList<BottomPopItemMenu.ItemInfo>()
            for (info in list) {
                items.add(
                    BottomPopItemMenu.ItemInfo(
                        text = info.stageName ?: "",
                        onClick = {
                            onStageSelected(info)
                            true
                        }
                    )
                )
            }
            // The menu needs an activity, not the application context.
            BottomPopItemMenu.show(activity, items)
        }

        /**
         * Picking the same stageId again does nothing. A new stage clears the subject, which
         * belongs to a particular stage, and disables confirm until a subject is chosen again.
         */
        private fun onStageSelected(stage: SchoolSearchResp.Stage) {
            // 选择的与上次相同，不更新
            if (selectedStage?.stageId == stage.stageId) return

            selectedStage = stage
            requireView().findViewById<TextView>(R.id.stageText).text = stage.stageName
            requireView().findViewById<TextView>(R.id.stageText).setTextColor(colorSelected)

            // 科目
            selectedSubject = null
            requireView().findViewById<TextView>(R.id.subjectText).text = "请选择"
            requireView().findViewById<TextView>(R.id.subjectText).setTextColor(colorNormal)

            requireView().findViewById<BigButton>(R.id.confirm).isEnabled = false
        }

        /**
         * Subjects are never cached. Each tap fetches them for the current orgType, schoolId and
         * stageId, using 0 for any null value.
         */
        private fun subjectLogic() {
            requireView().findViewById<TextView>(R.id.subjectText).text = selectedSubject?.subjectName
            requireView().findViewById<TextView>(R.id.subjectText).setTextColor(colorSelected)

            requireView().findViewById<LinearLayout>(R.id.subjectLayout)
                .setOnClickListenerPreventFast {
                    // selectedSchool can be null only before a load succeeds.
                    if (selectedSchool == null) {
                        ToastUtil.toast(Ext.getApplication(), "请先选择学校、学段")
                        return@setOnClickListenerPreventFast
                    }

                    // selectedStage becomes null after a different school is picked. Subjects
                    // depend on it, so the request waits until a stage is chosen.
                    if (selectedStage == null) {
                        ToastUtil.toast(Ext.getApplication(), "请先选择学段")
                        return@setOnClickListenerPreventFast
                    }

                    // 收起键盘
                    Ext.hideSoftKeyboard(requireView().findViewById(R.id.nameInput))

                    activity?.let {
                        showLoading(it)
                    }
                    registerModel.getSubjects(
                        orgType = selectedSchool!!.orgType ?: 0,
                        schoolId = selectedSchool!!.schoolId ?: 0,
                        stageId = selectedStage!!.stageId ?: 0,
                        success = { response ->
                            activity?.let {
                                dismissLoading(it)
                            }

                            // 弹出科目选择框
                            if (response != null && response.isNotEmpty()) {
                                showSubjectsMenu(response)
                            }
                        },
                        failed = { _, msg ->
                            activity?.let {
                                dismissLoading(it)
                            }
                            toastOnNetworkError(msg)
                        }
                    )
                }
        }

        /**
         * Opens the subject picker at the current subject. initIndex ends at the last index whose
         * subjectId matches, or stays 0. For example, ids [5, 8, 9] with 8 selected give 1. A
         * repeat of the current subject changes nothing. A new one is stored and the button state
         * is checked again.
         */
        fun showSubjectsMenu(data: List<SubjectListResp.Subject>) {
            val activity = activity ?: return

            var initIndex = 0
            // 如果之前选择过科目，则获取index
            if (selectedSubject != null) {
                data.forEachIndexed { index, subject ->
                    if (selectedSubject?.subjectId == subject.subjectId) {
                        initIndex = index
                    }
                }
            }
            // The picker is opened with the fixed value 22f, the data list and the start index.
            showSubjectsPopMenu(activity, initIndex, data, 22f, callback = {
                if (selectedSubject?.subjectId == it.subjectId) return@showSubjectsPopMenu

                selectedSubject = it
                requireView().findViewById<TextView>(R.id.subjectText).text = it.subjectName
                requireView().findViewById<TextView>(R.id.subjectText).setTextColor(colorSelected)

                checkConfirmState()
            })
        }

        /**
         * 获取姓名
         */
        private fun getNameText(): String? {
            // The name is trimmed before the check. A non-null result from
            // TeacherNameUtil.checkTeacherName makes this return null, and onConfirm treats null
            // as an invalid name.
            val name = requireView().findViewById<EditText>(R.id.nameInput).text.toString().trim()
            return if (TeacherNameUtil.checkTeacherName(name) != null) {
                null
            } else name
        }

        /**
         * Only asks whether every field has some value. Whether the name is valid is checked
         * later, in onConfirm. For example, a name of only spaces trims to blank and keeps the
         * button disabled.
         */
        private fun checkConfirmState() {
            // 姓名已填写
            val nameFilled = requireView().findViewById<EditText>(R.id.nameInput).text.toString().trim().isNotBlank()

            requireView().findViewById<BigButton>(R.id.confirm).isEnabled = nameFilled
                    && (selectedGenderIsMan != null)
                    && (selectedSchool != null)
                    && (selectedStage != null)
                    && (selectedSubject != null)
        }

        /**
         * Checks the name, builds a new RegisterExamineInfo from the selection fields and
         * resubmits it. Gender true is sent as sex 1 and false as 2. On success it moves on to the
         * under-review page; on failure it shows the network error message.
         */
        private fun onConfirm() {
            val name = getNameText()
            if (name == null) {
                ToastUtil.toast(Ext.getApplication(), "姓名请输入2-7个汉字")
                return
            }

            activity?.let {
                showLoading(it)
            }

            try {
                val info = RegisterExamineResponse.RegisterExamineInfo().also {
                    // 注册手机号
                    it.phone = phone

                    // Turns back into an Int the Long that infoSplit or the school search stored.
                    it.orgType = selectedSchool?.orgType?.toInt()

                    // 学校
                    it.schoolId = selectedSchool?.schoolId
                    it.schoolName = selectedSchool?.schoolName

                    // 性别
                    it.sex = if (selectedGenderIsMan == true) 1 else 2

                    // 学段
                    it.stageId = selectedStage?.stageId
                    it.stageName = selectedStage?.stageName

                    // 科目
                    it.subjectId = selectedSubject?.subjectId
                    it.subjectName = selectedSubject?.subjectName

                    // 姓名
                    it.userName = name
                }

                // Both callbacks dismiss the loading dialog before anything else, so it never
                // stays open after an answer.
                examineModel.commitRegisterInfoAgain(
                    info = info,
                    success = {
                        activity?.let {
                            dismissLoading(it)
                        }
                        launchSuccess()
                    },
                    failed = { _, msg ->
                        activity?.let {
                            dismissLoading(it)
                        }
                        toastOnNetworkError(msg)
                    }
                )
            } catch (e: Throwable) {
                e.printStackTrace()
                activity?.let {
                    dismissLoading(it)
                }
            }
        }

        /**
         * Opens the under-review page with the same phone number, then finishes the host activity
         * so that Back does not return to this form.
         */
        private fun launchSuccess() {
            RegisterUnderReviewPage.launch(phone)
            activity?.finish()
        }

        /**
         * Late callbacks from a request that is still running are also covered by the view-null
         * checks in load().
         */
        override fun onDestroyView() {
            super.onDestroyView()

            // 取消网络请求
            examineModel.cancel()
        }
    }
}
