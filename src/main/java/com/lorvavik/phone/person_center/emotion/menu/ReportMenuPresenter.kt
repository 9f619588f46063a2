/*
 * Serves the report menu for one role, chosen once at construction. The init block creates one
 * model and binds it only to that role's presenter, so the other role presenters stay null and
 * their queries do nothing. Each query puts the user id at the top of a JSON object and its fields
 * under "data", then hands it to the role presenter, which reports back to the shared view.
 */
package com.lorvavik.phone.person_center.emotion.menu

import com.lorvavik.phone.commons.account.AccountManger
import com.lorvavik.phone.person_center.academic.AcademicConditionModel
import com.lorvavik.phone.person_center.emotion.menu.role.BasePresenter
import com.lorvavik.phone.person_center.emotion.menu.role.RoleType
import com.lorvavik.phone.person_center.emotion.menu.role.classmaster.ClassMasterPresenter
import com.lorvavik.phone.person_center.emotion.menu.role.president.PresidentPresenter
import com.lorvavik.phone.person_center.emotion.menu.role.subject.SubjectPresenter
import org.json.JSONObject

class ReportMenuPresenter<V : ReportMenuContract.View>(roleType: RoleType) :
    BasePresenter<V>(),
    ReportMenuContract.Presenter<V> {

    private var uId = AccountManger.uid

    private var subjectPresenter: SubjectPresenter<V>? = null

    private var masterPresenter: ClassMasterPresenter<V>? = null

    private var presidentPresenter: PresidentPresenter<V>? = null

    init {
        // The model is set before the role presenter is built so the one bound there is the same
        // instance that detachView later clears.
        model = AcademicConditionModel()
        when (roleType) {
            RoleType.PRESIDENT -> {
                presidentPresenter = PresidentPresenter()
                presidentPresenter?.bindModel(model)
            }
            RoleType.MASTER -> {
                masterPresenter = ClassMasterPresenter()
                masterPresenter?.bindModel(model)
            }
            RoleType.SUBJECT -> {
                subjectPresenter = SubjectPresenter()
                subjectPresenter?.bindModel(model)
            }
            else -> {
            }
        }

    }

    override fun attachView(view: V) {
        super.attachView(view)
        // Only the role presenter built in init is non-null, so the view reaches just that one.
        presidentPresenter?.attachView(view)
        masterPresenter?.attachView(view)
        subjectPresenter?.attachView(view)
    }

    override fun queryClassListFromSubjectTeacher(pageNum: Int) {
        checkUid()

        val params = JSONObject()
        // Reads the uid at call time, while the other queries send the uId cached when this
        // presenter was built.
        params.put("uId", AccountManger.uid)
        val dataJo = JSONObject()
        dataJo.put("pageNum", pageNum)
        params.put("data", dataJo)
        // For pageNum 2 this sends {"uId": uid, "data": {"pageNum": 2}}, and only a SUBJECT role
        // presenter exists to receive it.
        subjectPresenter?.queryClassBySubject(params)
    }

    override fun queryClassListFromHeaderTeacher(pageNum: Int) {
        checkUid()

        val params = JSONObject()
        params.put("uId", uId)
        val dataJo = JSONObject()
        dataJo.put("pageNum", pageNum)
        params.put("data", dataJo)
        masterPresenter?.queryClassByMaster(params)
    }

    /**
     * orgId 12 and stageId 3 give {"uId": uId, "data": {"orgId": 12, "stageId": 3}}, and only a
     * MASTER role presenter sends it.
     */
    override fun querySubjectListFromHeaderTeacher(orgId: Int, stageId: Int) {
        checkUid()

        val params = JSONObject()
        params.put("uId", uId)
        val dataJo = JSONObject()
        dataJo.put("orgId", orgId)
        dataJo.put("stageId", stageId)
        params.put("data", dataJo)
        masterPresenter?.querySubjectByMaster(params)
    }

    override fun queryGradeListFromSchool(orgId: Int) {
        checkUid()

        val param = JSONObject()
        param.put("uId", uId)
        val schoolJo = JSONObject()
        schoolJo.put("orgId", orgId)
        param.put("data", schoolJo)
        presidentPresenter?.queryGradeByPresident(param)
    }

    override fun querySubjectListFormSchool(orgId: Int) {
        checkUid()

        val param = JSONObject()
        param.put("uId", uId)
        val schoolJo = JSONObject()
        schoolJo.put("orgId", orgId)
        param.put("data", schoolJo)
        presidentPresenter?.querySubjectByPresident(param)
    }

    override fun detachView() {
        super.detachView()
        presidentPresenter?.detachView()
        masterPresenter?.detachView()
        subjectPresenter?.detachView()
    }

    // 未做任何校验，结果不被调用方使用
    private fun checkUid() : Boolean {
        return false
    }

}
