package com.lorvavik.phone.person_center.academic

import com.lorvavik.phone.person_center.beans.RecommendList
import com.lorvavik.phone.person_center.beans.SchoolGrade
import com.lorvavik.phone.person_center.beans.SchoolSubject
import org.json.JSONObject

/**
 * The class, grade and subject queries behind the report menu, one per role. Each takes the
 * request body {"uId", "data"}.
 */
interface IActionModel {
    fun queryClassListFromSubjectTeacher(params: JSONObject, callBack: IActionDataCallBack<RecommendList>)

    fun queryClassListFromHeaderTeacher(params: JSONObject, callBack: IActionDataCallBack<RecommendList>)

    fun querySubjectListFromHeaderTeacher(params: JSONObject, callBack: IActionDataCallBack<SchoolSubject>)

    fun queryGradeListFromSchool(params: JSONObject, callBack: IActionDataCallBack<SchoolGrade>)

    fun querySubjectListFormSchool(params: JSONObject, callBack: IActionDataCallBack<SchoolSubject>)

    /**
     * Cancels the requests still running.
     */
    fun onDesTory()
}
