/*
 * Posts a request for one page of the report list and reports the result to a Callback. The body
 * is a map holding the user id and the KnowledgeRequest, turned into JSON by GsonUtils, and the
 * request is tagged with this model so it can be cancelled by that tag.
 */
package com.lorvavik.phone.person_center.emotion.list

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.lorvavik.phone.commons.account.AccountManger
import com.lorvavik.phone.commons.json.GsonUtils
import com.lorvavik.phone.commons.net.convert.JsonCallback
import com.lorvavik.phone.commons.net.exception.ExceptionHandle
import com.lorvavik.phone.commons.net.exception.ServerException
import com.lorvavik.phone.commons.net.model.BaseResponseWrapper
import com.lorvavik.phone.person_center.beans.KnowledgeList
import com.lorvavik.phone.person_center.emotion.list.ReportListContact.Callback
import com.lorvavik.phone.person_center.emotion.list.ReportListContact.KnowledgeRequest
import com.lorvavik.phone.person_center.net.Urls

class ReportListModel {

    fun fetchReportList(requestBean: KnowledgeRequest, callback: Callback){
        val map = HashMap<String,Any>()
        // A user id must be stored, because a null from getUid throws here before any request is
        // sent.
        map["uId"] = AccountManger.getUid()!!
        map["data"] = requestBean

        OkGo.post<String>(Urls.Emotion.REPORT_LIST)
                .tag(this)
                .headers("token", AccountManger.getToken())
                .upJson(GsonUtils.toJson(map))
                .execute(object : JsonCallback<BaseResponseWrapper<KnowledgeList>>(){
                    override fun onSuccess(response: Response<BaseResponseWrapper<KnowledgeList>>) {
                        val result = response.body().data
                        // A null data object reports nothing; otherwise hasMore compares the page
                        // fields, so page 2 of 3 gives true and page 3 of 3 gives false.
                        result?.apply {
                            callback.onReportListResult(list, pageNum < pageCount)
                        }
                    }

                    override fun onError(response: Response<BaseResponseWrapper<KnowledgeList>>) {
                        val ce = response.exception
                        if (ce !is ServerException) {
                            callback.onError(ExceptionHandle.handleException(ce).displayMessage)
                        }
                    }
                })
    }

}
