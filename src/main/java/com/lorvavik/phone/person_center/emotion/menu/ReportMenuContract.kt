/*
 * Declares the report menu contract: the presenter offers paged class queries for head and subject
 * teachers, plus grade and subject queries by org id, while one view merges the president, class
 * master and subject callbacks so any role presenter can deliver to it.
 */
package com.lorvavik.phone.person_center.emotion.menu

import com.lorvavik.phone.person_center.emotion.menu.role.classmaster.ClassMasterContract
import com.lorvavik.phone.person_center.emotion.menu.role.president.PresidentContract
import com.lorvavik.phone.person_center.emotion.menu.role.subject.SubjectContract

interface ReportMenuContract {

    interface Presenter<V : View?> {
        fun queryClassListFromHeaderTeacher(pageNum: Int)

        fun queryClassListFromSubjectTeacher(pageNum: Int)

        fun queryGradeListFromSchool(orgId: Int)

        fun querySubjectListFormSchool(orgId: Int)

        /**
         * @param orgId   班级 班级id
         * @param stageId 班级 阶段
         */
        fun querySubjectListFromHeaderTeacher(orgId: Int, stageId: Int)
    }

    interface View : PresidentContract.View, ClassMasterContract.View, SubjectContract.View
}
