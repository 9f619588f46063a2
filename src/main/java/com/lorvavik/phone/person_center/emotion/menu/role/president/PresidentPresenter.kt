/*
 * Sends president-role queries to the model and passes the outcome to the view. Each query hands
 * the JSON params to a model call with a callback that forwards the result to the matching view
 * method, or sends the throwable to onNetError. If no model is set, the request is skipped. If no
 * view is attached when the callback runs, the result is dropped.
 */
package com.lorvavik.phone.person_center.emotion.menu.role.president

import com.lorvavik.phone.person_center.academic.IActionDataCallBack
import com.lorvavik.phone.person_center.beans.SchoolGrade
import com.lorvavik.phone.person_center.beans.SchoolSubject
import org.json.JSONObject

class PresidentPresenter<V : PresidentContract.View> : PresidentContract.Presenter<V>() {

    override fun querySubjectByPresident(params: JSONObject) {
        getModel()?.querySubjectListFormSchool(params, object : IActionDataCallBack<SchoolSubject> {
            override fun callBack(presidentSubject: SchoolSubject) {
                getView()?.onSubjectResultByPresident(presidentSubject)
            }

            override fun onError(throwable: Throwable) {
                // Failed subject queries are tagged 2, so the view can tell them apart from failed
                // grade queries, which use 1.
                getView()?.onNetError(throwable, 2)
            }
        })
    }

    override fun queryGradeByPresident(params: JSONObject) {
        getModel()?.queryGradeListFromSchool(params, object : IActionDataCallBack<SchoolGrade> {
            override fun callBack(presidentGrade: SchoolGrade) {
                getView()?.onGradeResultByPresident(presidentGrade)
            }

            override fun onError(throwable: Throwable) {
                getView()?.onNetError(throwable, 1)
            }
        })
    }
}
