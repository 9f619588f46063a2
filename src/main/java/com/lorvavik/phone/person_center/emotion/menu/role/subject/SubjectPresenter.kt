/*
 * Relays the subject-teacher class query to the model and sends the RecommendList result, or the
 * error, to the view. Both steps are skipped quietly when the model or view is null.
 */
package com.lorvavik.phone.person_center.emotion.menu.role.subject

import com.lorvavik.phone.person_center.academic.IActionDataCallBack
import com.lorvavik.phone.person_center.beans.RecommendList
import org.json.JSONObject

class SubjectPresenter<V : SubjectContract.View> : SubjectContract.Presenter<V>() {

    override fun queryClassBySubject(params: JSONObject) {
        getModel()?.queryClassListFromSubjectTeacher(params, object : IActionDataCallBack<RecommendList> {
            override fun callBack(subjectClass: RecommendList) {
                getView()?.onClassResultBySubject(subjectClass)
            }

            override fun onError(e: Throwable) {
                // Failures of this query use tag 5 in the shared onNetError channel.
                getView()?.onNetError(e, 5)
            }
        })
    }
}
