/*
 * Runs the class master's two queries through the bound model and passes each outcome to the
 * attached view. Both methods do nothing until bindModel has supplied a model. Success goes to the
 * matching result callback, and failure goes to onNetError with a type code that names the query
 * that failed.
 */
package com.lorvavik.phone.person_center.emotion.menu.role.classmaster

import com.lorvavik.phone.person_center.academic.IActionDataCallBack
import com.lorvavik.phone.person_center.beans.RecommendList
import com.lorvavik.phone.person_center.beans.SchoolSubject
import com.lorvavik.phone.person_center.emotion.menu.role.BaseView
import org.json.JSONObject

class ClassMasterPresenter<V : ClassMasterContract.View> : ClassMasterContract.Presenter<V>() {
    override fun querySubjectByMaster(params: JSONObject) {
        if (model != null) {
            model?.querySubjectListFromHeaderTeacher(params,
                object : IActionDataCallBack<SchoolSubject> {
                    override fun callBack(masterSubject: SchoolSubject) {
                        // The view is read when the response arrives, so a result that comes back
                        // after detachView is dropped.
                        if (view != null) {
                            view?.onSubjectResultByMaster(masterSubject)
                        }
                    }

                    override fun onError(throwable: Throwable) {
                        if (view != null) {
                            // Subject failures report CLASSMATE_GET_SUBJECT (4) and class failures
                            // below report CLASSMATE_GET_GRADE (3), so a single onNetError can
                            // tell them apart.
                            view?.onNetError(
                                throwable, BaseView.Companion.CLASSMATE_GET_SUBJECT
                            )
                        }
                    }
                })
        }
    }

    override fun queryClassByMaster(params: JSONObject) {
        if (model != null) {
            model?.queryClassListFromHeaderTeacher(params,
                object : IActionDataCallBack<RecommendList> {
                    override fun callBack(masterClass: RecommendList) {
                        if (view != null) {
                            view?.onClassResultByMaster(masterClass)
                        }
                    }

                    override fun onError(e: Throwable) {
                        if (view != null) {
                            view?.onNetError(e, BaseView.Companion.CLASSMATE_GET_GRADE)
                        }
                    }
                })
        }
    }
}
