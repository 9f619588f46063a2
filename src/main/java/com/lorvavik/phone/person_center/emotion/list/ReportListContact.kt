/*
 * Defines the paged report list flow: the presenter builds a KnowledgeRequest, the model answers
 * through Callback with the items and a has-more flag, and the presenter turns that into
 * first-page, next-page, empty or error calls on View.
 */
package com.lorvavik.phone.person_center.emotion.list

import com.lorvavik.phone.person_center.beans.Knowledge

interface ReportListContact {

    /**
     * Sent as the "data" object of the request body, so Gson uses these property names as the JSON
     * keys.
     */
    data class KnowledgeRequest(
            val classId: Int,
            val gradeId: Int,
            val level: Int,
            val pageNum: Int,
            val roleType: Int,
            val stageId: Int,
            val subjectId: Int
    )

    interface Callback{
        fun onReportListResult(knowledgeList: ArrayList<Knowledge>?, hasMore:Boolean)
        fun onError(displayMessage: String)
    }

    interface View{
        fun reportListSuccess(knowledgeList: ArrayList<Knowledge>)
        fun reportListMoreSuccess(knowledgeList: ArrayList<Knowledge>)
        fun reportListError(displayMessage: String)
        fun reportListEmpty()
    }

    abstract class Presenter<V: ReportListContact.View>{

        abstract fun getReportList(classId: Int, gradeId: Int, level: Int, pageNum: Int, roleType: Int, stageId: Int, subjectId: Int)

        abstract fun getMoreReportList(classId: Int, gradeId: Int, level: Int, pageNum: Int, roleType: Int, stageId: Int, subjectId: Int)

        abstract fun hasMore():Boolean

        abstract fun attachView(view:V)

        abstract fun detachView()
    }
}
