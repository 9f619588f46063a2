/*
 * Runs report list requests for an attached View and keeps the latest has-more flag. The
 * first-page and next-page methods send the same request and differ only in which success callback
 * they call; both send an empty or null list to reportListEmpty. Results that arrive after
 * detachView reach no view because mView is cleared, and detachView also cancels pending requests
 * by the model's tag.
 */
package com.lorvavik.phone.person_center.emotion.list

import com.lzy.okgo.OkGo
import com.lorvavik.phone.person_center.beans.Knowledge
import com.lorvavik.phone.person_center.emotion.list.ReportListContact.Callback
import com.lorvavik.phone.person_center.emotion.list.ReportListContact.KnowledgeRequest

class ReportListPresenter<V : ReportListContact.View> : ReportListContact.Presenter<V>() {
    private var mView: ReportListContact.View? = null
    private val model = ReportListModel()
    /**
     * Starts as true so a caller may ask for more before any response, and each result overwrites
     * it.
     */
    private var mHasMore = true

    override fun getReportList(classId: Int, gradeId: Int, level: Int, pageNum: Int, roleType: Int, stageId: Int, subjectId: Int) {
        val requestBean = KnowledgeRequest(classId, gradeId, level, pageNum, roleType, stageId, subjectId)
        model.fetchReportList(requestBean, object : Callback{
            override fun onReportListResult(knowledgeList: ArrayList<Knowledge>?, hasMore: Boolean) {
                mHasMore = hasMore
                // isNullOrEmpty smart-casts the list to non-null for the else branch.
                if (knowledgeList.isNullOrEmpty()) {
                    mView?.reportListEmpty()
                } else {
                    mView?.reportListSuccess(knowledgeList)
                }
            }

            override fun onError(displayMessage: String) {
                mView?.reportListError(displayMessage)
            }
        })
    }

    override fun getMoreReportList(classId: Int, gradeId: Int, level: Int, pageNum: Int, roleType: Int, stageId: Int, subjectId: Int) {
        val requestBean = KnowledgeRequest(classId, gradeId, level, pageNum, roleType, stageId, subjectId)
        model.fetchReportList(requestBean, object : Callback{
            override fun onReportListResult(knowledgeList: ArrayList<Knowledge>?, hasMore: Boolean) {
                mHasMore = hasMore
                if (knowledgeList.isNullOrEmpty()) {
                    mView?.reportListEmpty()
                } else {
                    mView?.reportListMoreSuccess(knowledgeList)
                }
            }

            override fun onError(displayMessage: String) {
                mView?.reportListError(displayMessage)
            }
        })
    }

    override fun hasMore(): Boolean = mHasMore

    fun hasViewAttached(): Boolean = mView != null

    override fun attachView(view: V) {
        mView = view
    }

    override fun detachView() {
        // Clearing mView turns any callback still delivered into a no-op.
        OkGo.cancelTag(OkGo.getInstance().okHttpClient,model)
        mView = null
    }
}
