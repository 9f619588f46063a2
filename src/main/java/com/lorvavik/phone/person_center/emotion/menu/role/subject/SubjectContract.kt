/*
 * Declares the subject-role contract: one JSON-driven query for classes, answered through a single
 * view callback that carries a RecommendList.
 */
package com.lorvavik.phone.person_center.emotion.menu.role.subject

import com.lorvavik.phone.person_center.beans.RecommendList
import com.lorvavik.phone.person_center.emotion.menu.role.BasePresenter
import com.lorvavik.phone.person_center.emotion.menu.role.BaseView
import org.json.JSONObject

interface SubjectContract {
    abstract class Presenter<V : View> : BasePresenter<V>() {
        abstract fun queryClassBySubject(params: JSONObject)
    }

    interface View : BaseView {
        fun onClassResultBySubject(subjectClass: RecommendList)
    }
}
