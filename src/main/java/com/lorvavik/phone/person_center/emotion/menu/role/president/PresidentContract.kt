/*
 * Declares the president-role contract: the presenter takes a JSON parameter object to ask for
 * grades or subjects, and the view gets each typed result back through its own callback.
 */
package com.lorvavik.phone.person_center.emotion.menu.role.president

import com.lorvavik.phone.person_center.beans.SchoolGrade
import com.lorvavik.phone.person_center.beans.SchoolSubject
import com.lorvavik.phone.person_center.emotion.menu.role.BasePresenter
import com.lorvavik.phone.person_center.emotion.menu.role.BaseView
import org.json.JSONObject

interface PresidentContract {
    abstract class Presenter<V : View> : BasePresenter<V>() {
        abstract fun queryGradeByPresident(params: JSONObject)
        abstract fun querySubjectByPresident(params: JSONObject)
    }

    interface View : BaseView {
        fun onGradeResultByPresident(presidentGrade: SchoolGrade)
        fun onSubjectResultByPresident(presidentSubject: SchoolSubject)
    }
}
