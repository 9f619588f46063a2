package com.lorvavik.phone.person_center.emotion.menu.role.classmaster

import com.lorvavik.phone.person_center.beans.RecommendList
import com.lorvavik.phone.person_center.beans.SchoolSubject
import com.lorvavik.phone.person_center.emotion.menu.role.BasePresenter
import com.lorvavik.phone.person_center.emotion.menu.role.BaseView
import org.json.JSONObject

interface ClassMasterContract {

    /**
     * Requests go through the model set by bindModel. Implementations should report through the
     * view, if one is attached.
     */
    abstract class Presenter<V : View> : BasePresenter<V>() {
        /**
         * 如果当前用户是班主任角色，查询当前班级的信息
         *
         * @param params 请求参数，包含 uId 与 data
         */
        abstract fun queryClassByMaster(params: JSONObject)

        /**
         * 如果当前用户是班主任角色，查询当前班级的科目信息
         *
         * @param params 请求参数，包含 uId 与 data
         */
        abstract fun querySubjectByMaster(params: JSONObject)
    }

    /**
     * Results arrive through these callbacks. Failures arrive through onNetError with
     * CLASSMATE_GET_GRADE or CLASSMATE_GET_SUBJECT.
     */
    interface View : BaseView {
        /**
         * 班主任角色 查询到的班级
         *
         * @param masterClass 班级
         */
        fun onClassResultByMaster(masterClass: RecommendList)

        /**
         * 班主任角色 在当前班级的科目
         *
         * @param masterSubject 科目
         */
        fun onSubjectResultByMaster(masterSubject: SchoolSubject)
    }
}
