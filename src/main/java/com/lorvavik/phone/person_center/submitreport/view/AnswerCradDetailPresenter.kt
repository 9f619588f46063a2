/*
 * Fetches answer card detail with one OkGo JSON POST and reports the outcome to an
 * IAnswerCardBaseView. Each request is tagged with the presenter itself, so onDestroy can cancel
 * every one still pending; call it when the screen goes away.
 */
package com.lorvavik.phone.person_center.submitreport.view

import android.app.Activity
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.lorvavik.phone.commons.account.AccountManger
import com.lorvavik.phone.commons.net.convert.JsonCallback
import com.lorvavik.phone.commons.net.exception.ServerException
import com.lorvavik.phone.commons.net.model.BaseResponseWrapper
import com.lorvavik.phone.person_center.R
import com.lorvavik.phone.person_center.net.Urls
import com.lorvavik.phone.person_center.submitreport.bean.AnswerCardInfo
import org.json.JSONObject

class AnswerCradDetailPresenter constructor(var baseView:IAnswerCardBaseView, var activity: Activity){
    /**
     * 获取答题卡详情
     */
    fun getCameraDetail( publishId: String, resId: Int){

        // The request body takes the form {data:{publishId, resId}, uId}, with the uid and the
        // token header read from AccountManger at call time.
        val dataObj = JSONObject().apply {
            put("publishId",publishId)
            put("resId",resId)
        }
        val requiredObj = JSONObject().apply {
            put("data", dataObj)
            put("uId", AccountManger.getUid())
        }
        OkGo.post<BaseResponseWrapper<AnswerCardInfo>>(Urls.User.ANSWER_CARD_DETAIL)
            .tag(this)
            .headers("token", AccountManger.getToken())
            .upJson(requiredObj)
            .execute(object : JsonCallback<BaseResponseWrapper<AnswerCardInfo>>() {
                override fun onSuccess(response: Response<BaseResponseWrapper<AnswerCardInfo>>) {
                    // Passes the wrapper's data as is, so the view receives null if the response
                    // carried none.
                    baseView.getAnswerCardDetailSuccess(response.body().data)
                }

                override fun onError(response: Response<BaseResponseWrapper<AnswerCardInfo>>) {
                    val exception = response.exception
                    // Server errors show their own display message; any other failure shows the
                    // generic network error string.
                    if (exception is ServerException) {
                        val serverException = exception
                        baseView.getAnswerCardDetailFail(serverException.displayMessage)
                    } else {
                        baseView.getAnswerCardDetailFail(activity.resources.getString(R.string.person_center_net_error))
                    }
                }
            })
    }

    fun onDestroy() {
        val okHttpClient = OkGo.getInstance().okHttpClient
        OkGo.cancelTag(okHttpClient, this)
    }


}
