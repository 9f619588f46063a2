/*
 * Posts each of five role-based queries as JSON to its own endpoint, sending the saved account
 * token as a header, and passes the unwrapped data or the failure to the caller's callback. All
 * five go through one private helper. Each request is tagged with the model instance, so onDesTory
 * can cancel whatever is still running.
 */
package com.lorvavik.phone.person_center.academic

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.lorvavik.phone.commons.account.AccountManger
import com.lorvavik.phone.commons.net.convert.JsonCallback
import com.lorvavik.phone.commons.net.model.BaseResponseWrapper
import com.lorvavik.phone.person_center.beans.RecommendList
import com.lorvavik.phone.person_center.beans.SchoolGrade
import com.lorvavik.phone.person_center.beans.SchoolSubject
import com.lorvavik.phone.person_center.net.Urls
import org.json.JSONObject

class AcademicConditionModel : IActionModel {

    override fun queryClassListFromSubjectTeacher(params: JSONObject, callBack: IActionDataCallBack<RecommendList>) {
        query(Urls.User.SUBJECT_CLASS, params, callBack)
    }

    override fun queryClassListFromHeaderTeacher(params: JSONObject, callBack: IActionDataCallBack<RecommendList>) {
        query(Urls.User.CLASSMASTER_CLASS, params, callBack)
    }

    override fun querySubjectListFromHeaderTeacher(params: JSONObject, callBack: IActionDataCallBack<SchoolSubject>) {
        query(Urls.User.CLASSMASTER_SUBJECT, params, callBack)
    }

    override fun queryGradeListFromSchool(params: JSONObject, callBack: IActionDataCallBack<SchoolGrade>) {
        query(Urls.User.PRESIDENT_GRADLE, params, callBack)
    }

    override fun querySubjectListFormSchool(params: JSONObject, callBack: IActionDataCallBack<SchoolSubject>) {
        query(Urls.User.PRESIDENT_SUBJECT, params, callBack)
    }

    // Inline with reified T, so each call site's callback class names its own bean type for Gson.
    private inline fun <reified T> query(url: String, params: JSONObject, callBack: IActionDataCallBack<T>) {
        // The body is parsed as BaseResponseWrapper of T, and only its data field reaches
        // callBack; the rest of the wrapper is dropped.
        OkGo.post<BaseResponseWrapper<T>>(url)
            .tag(this)
            .headers("token", AccountManger.getToken())
            .upJson(params)
            .execute(object : JsonCallback<BaseResponseWrapper<T>>() {
                override fun onSuccess(response: Response<BaseResponseWrapper<T>>) {
                    callBack.callBack(response.body().data)
                }

                override fun onError(response: Response<BaseResponseWrapper<T>>) {
                    // Failures reach onError with the exception that OkGo recorded on the
                    // response.
                    callBack.onError(response.exception)
                }
            })
    }

    override fun onDesTory() {
        // Cancels by the same tag that query sets, so only requests started by this instance are
        // stopped.
        OkGo.cancelTag(OkGo.getInstance().okHttpClient, this)
    }
}
