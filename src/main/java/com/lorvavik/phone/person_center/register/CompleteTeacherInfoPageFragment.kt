/*
 * Collects a teacher's registration profile (name, gender, school, stage and subject) and submits
 * it together with the phone number. Each row's click handler opens a picker and stores the choice
 * in one of the private selected fields, then updates that row's text and color. The picks form a
 * chain: a new school clears stage and subject, and a new stage clears subject, because each list
 * depends on the level above. Every change calls checkConfirmState, which enables the confirm
 * button only when all five values are present. Confirm checks the name again, sends everything
 * through RegisterModel, and opens the success page on success.
 */
package com.lorvavik.phone.person_center.register

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.lorvavik.basic.library.widget.setOnClickListenerPreventFast
import com.lorvavik.okaytitlebar.TitleBar
import com.lorvavik.phone.commons.utils.TeacherNameUtil
import com.lorvavik.phone.commons.views.dialog.BottomPopItemMenu
import com.lorvavik.phone.commons.widgets.BigButton
import com.lorvavik.phone.commons.widgets.Ext
import com.lorvavik.phone.commons.widgets.dialogutil.dismissLoading
import com.lorvavik.phone.commons.widgets.dialogutil.showLoading
import com.lorvavik.phone.person_center.R
import com.lorvavik.phone.person_center.register.bean.SchoolSearchResp
import com.lorvavik.phone.person_center.register.bean.SubjectListResp
import com.lorvavik.phone.person_center.utils.ToastUtil
import com.lorvavik.phone.person_center.utils.toastOnNetworkError

class CompleteTeacherInfoPageFragment : Fragment() {

    /**
     * Null until the gender menu returns a choice; true for the first label, false for the second,
     * and checkConfirmState treats null as missing.
     */
    private var selectedGenderIsMan: Boolean? = null
    private var selectedSchool: SchoolSearchResp.Data? = null
    private var selectedStage: SchoolSearchResp.Stage? = null
    private var selectedSubject: SubjectListResp.Subject? = null

    /**
     * Public and set from outside; sent unchanged as the first argument of commitTeacherInfo.
     */
    var phone: String = ""

    private val model = RegisterModel()

    /**
     * Darker text marks a row holding a chosen value; colorNormal restores the unselected look
     * when a pick is cleared.
     */
    private val colorSelected = Color.parseColor("#222222")
    private val colorNormal = Color.parseColor("#757575")

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_complete_teacher_info, container, false)
    }

    /**
     * All wiring happens here rather than in onCreateView because every helper looks up views
     * through requireView(), which only works once the view exists.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        nameLogic()
        genderLogic()
        schoolLogic()
        stageLogic()
        subjectLogic()

        requireView().findViewById<BigButton>(R.id.confirm).setOnClickListenerPreventFast {
            onConfirm()
        }

        // The listener is on the whole title bar, so a tap anywhere on it closes the host
        // activity.
        requireView().findViewById<TitleBar>(R.id.titleBar).setOnClickListenerPreventFast {
            activity?.finish()
        }

    }

    private fun nameLogic() {
        requireView().findViewById<EditText>(R.id.nameInput)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                // Re-evaluates the button on every keystroke; only non-blankness is checked here,
                // and the stricter name rule runs later in onConfirm.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    checkConfirmState()
                }
            })
    }

    private fun genderLogic() {
        requireView().findViewById<LinearLayout>(R.id.genderLayout).setOnClickListenerPreventFast {
            activity?.let {activity ->
                Ext.hideSoftKeyboard(requireView().findViewById<EditText>(R.id.nameInput))
                // The keyboard is hidden first so the bottom menu is not covered by it.
                showGenderSelectMenu(activity) { it ->
                    selectedGenderIsMan = it
                    requireView().findViewById<TextView>(R.id.genderText).text = if (it) "男" else "女"
                    requireView().findViewById<TextView>(R.id.genderText).setTextColor(colorSelected)
                    checkConfirmState()
                }
            }
        }
    }

    private fun schoolLogic() {
        requireView().findViewById<LinearLayout>(R.id.schoolLayout).setOnClickListenerPreventFast {
            activity?.let {activity ->
                Ext.hideSoftKeyboard(requireView().findViewById<EditText>(R.id.nameInput))
                // Clearing focus as well keeps the name field from reopening the keyboard when the
                // search page returns.
                requireView().findViewById<EditText>(R.id.nameInput).clearFocus()
                SchoolSearchPage.launch(activity) { school ->
                    if (school.schoolId == selectedSchool?.schoolId) {
                        return@launch
                    }
                    selectedSchool = school
                    requireView().findViewById<TextView>(R.id.schoolText).text = school.schoolName
                    requireView().findViewById<TextView>(R.id.schoolText).setTextColor(colorSelected)

                    // Stages belong to a school, so a new school invalidates the old stage and the
                    // subject that depended on it; both rows go back to the unselected text and
                    // color.
                    selectedStage = null
                    requireView().findViewById<TextView>(R.id.stageText).text = "请选择"
                    requireView().findViewById<TextView>(R.id.stageText).setTextColor(colorNormal)

                    selectedSubject = null
                    requireView().findViewById<TextView>(R.id.subjectText).text = "请选择"
                    requireView().findViewById<TextView>(R.id.subjectText).setTextColor(colorNormal)

                    checkConfirmState()
                }

            }
        }
    }

    private fun stageLogic() {
        requireView().findViewById<LinearLayout>(R.id.stageLayout).setOnClickListenerPreventFast {
            activity?.let {activity ->
                val stages = selectedSchool?.stageList
                if (selectedSchool == null) {
                    ToastUtil.toast(Ext.getApplication(), "请先选择学校")
                    return@let
                } else if (stages.isNullOrEmpty()) {
                    return@let

                } else {
                    Ext.hideSoftKeyboard(requireView().findViewById<EditText>(R.id.nameInput))
                    val items = ArrayList<BottomPopItemMenu.ItemInfo>()
                    for (stage in stages) {
                        items.add(
                            BottomPopItemMenu.ItemInfo(
                                stage.stageName ?: ""
                            ) {
                                // Returning true from the item callback is the value the menu
                                // receives for this choice; the same callback is used for every
                                // stage.
                                onStageSelected(stage)
                                true
                            }
                        )
                    }
                    BottomPopItemMenu.show(activity, items)
                }
            }

        }
    }

    private fun onStageSelected(stage: SchoolSearchResp.Stage) {
        // Re-choosing the current stage id is a no-op, which keeps the chosen subject; any other
        // stage clears the subject because subjects are fetched per stage.
        if (selectedStage?.stageId == stage.stageId) {
            return
        }
        selectedStage = stage
        requireView().findViewById<TextView>(R.id.stageText).text = stage.stageName
        requireView().findViewById<TextView>(R.id.stageText).setTextColor(colorSelected)


        selectedSubject = null
        requireView().findViewById<TextView>(R.id.subjectText).text = "请选择"
        requireView().findViewById<TextView>(R.id.subjectText).setTextColor(colorNormal)

        checkConfirmState()
    }

    private fun subjectLogic() {
        requireView().findViewById<LinearLayout>(R.id.subjectLayout).setOnClickListenerPreventFast {
            // Missing school gets a message naming both steps, missing stage a message naming only
            // the stage, so the hint matches what is still needed.
            if (selectedSchool == null) {
                ToastUtil.toast(Ext.getApplication(), "请先选择学校、学段")
                return@setOnClickListenerPreventFast
            } else if (selectedStage == null) {
                ToastUtil.toast(Ext.getApplication(), "请先选择学段")
                return@setOnClickListenerPreventFast
            }

            Ext.hideSoftKeyboard(requireView().findViewById<EditText>(R.id.nameInput))

            activity?.let { showLoading(it) }
            // The guard above ensures school and stage are set; the 0 fallbacks only apply if a
            // field on them is null. Subjects are fetched fresh on every tap, never cached.
            model.getSubjects(
                selectedSchool?.orgType ?: 0,
                selectedSchool?.schoolId ?: 0,
                selectedStage?.stageId ?: 0,
                {
                    activity?.let { dismissLoading(it) }
                    // A null or empty list dismisses the loading dialog and shows no menu and no
                    // message.
                    if (it.isNullOrEmpty()) {
                        return@getSubjects
                    }
                    showSubjectsMenu(it)
                },
                { statusCode, msg ->
                    activity?.let { dismissLoading(it) }
                    toastOnNetworkError(msg)
                }
            )

        }
    }

    private fun showSubjectsMenu(subjects: List<SubjectListResp.Subject>) {
        activity?.let { activity ->
            val defaultIndex = if (selectedSubject != null) {
                var index = 0
                for ((idx, subject) in subjects.withIndex()) {
                    if (selectedSubject!!.subjectId == subject.subjectId) {
                        index = idx
                    }
                }
                index

            } else {
                0
            }
            showSubjectsPopMenu(activity, defaultIndex, subjects) {
                // Choosing the subject already held changes nothing and skips the button re-check.
                if (selectedSubject?.subjectId == it.subjectId) {
                    return@showSubjectsPopMenu
                }
                selectedSubject = it
                requireView().findViewById<TextView>(R.id.subjectText).text = it.subjectName
                requireView().findViewById<TextView>(R.id.subjectText).setTextColor(colorSelected)
                checkConfirmState()
            }
        }

    }

    /**
     * Returns the trimmed name only when TeacherNameUtil reports no error code; any error code
     * becomes null, which onConfirm turns into a format message.
     */
    private fun getNameText(): String? {
        val name = requireView().findViewById<EditText>(R.id.nameInput).text.toString().trim()
        val errCode = TeacherNameUtil.checkTeacherName(name)
        return if (errCode == null) {
            name
        } else {
            null
        }
    }

    private fun checkConfirmState() {
        // This is the lighter check that only gates the button; a non-blank name can still be
        // rejected by getNameText on confirm.
        val isNameInputValid = requireView().findViewById<EditText>(R.id.nameInput).text.toString().trim().isNotBlank()
        val state = isNameInputValid
            && selectedGenderIsMan != null
            && selectedSchool != null && selectedStage != null
            && selectedSubject != null

        requireView().findViewById<BigButton>(R.id.confirm).isEnabled = state
    }

    /**
     * The button is only enabled when checkConfirmState found every value set, which the non-null
     * assertions below depend on.
     */
    private fun onConfirm() {
        val name = getNameText()
        if (name == null) {
            ToastUtil.toast(Ext.getApplication(), "姓名请输入2-7个汉字")
            return
        }
        activity?.let { showLoading(it) }
        // runCatching only covers exceptions thrown while making the call, for example a non-null
        // assertion meeting a null; errors the model reports go to the failure callback instead.
        val res = kotlin.runCatching {
            model.commitTeacherInfo(
                phone,
                selectedGenderIsMan!!,
                name,
                selectedSchool!!,selectedStage!!, selectedSubject!!,
                {
                    activity?.let { dismissLoading(it) }
                    launchSuccess()
                },
                { statusCode, msg ->
                    activity?.let { dismissLoading(it) }
                    toastOnNetworkError(msg)
                }
            )
        }
        // Without this the loading dialog would stay open after a synchronous exception, since
        // neither callback would run.
        if (res.isFailure) {
            activity?.let { dismissLoading(it) }
        }
    }

    private fun launchSuccess() {
        // The success page is started before finish(), so the registration screen is removed from
        // the back stack and back does not return to it.
        activity?.let {activity ->
            activity.startActivity(Intent(activity, CompleteTeacherInfoSuccessPage::class.java))
            activity.finish()
        }
    }
}
