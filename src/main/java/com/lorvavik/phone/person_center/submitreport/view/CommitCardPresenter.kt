/*
 * Fetches answer-card data for a published item over HTTP and passes either the result or an error
 * text to an ICardBaseView. getPublishDetail builds a JSON body and posts it with the account
 * token, tagged with this presenter. The callback sends success or failure to the view. onDestroy
 * cancels any request still carrying that tag, so the owning screen should call it when it is torn
 * down.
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
import com.lorvavik.phone.person_center.submitreport.bean.CommitCardInfo

import org.json.JSONObject

class CommitCardPresenter(var baseView: ICardBaseView, var activity: Activity) {

    fun getPublishDetail(publishId: String, resId: Int, type: Int) {
        // Parameters nest under "data", with the user id beside them, giving
        // {"data":{"publishId":…,"resId":…,"type":…},"uId":…}.
        val dataJson = JSONObject()
        dataJson.put("publishId", publishId)
        dataJson.put("resId", resId)
        dataJson.put("type", type)

        val resultJson = JSONObject()
        resultJson.put("data", dataJson)
        resultJson.put("uId", AccountManger.getUid())

        // The tag is this presenter, so onDestroy cancels only the requests this instance started.
        OkGo.post<BaseResponseWrapper<CommitCardInfo>>(Urls.User.ANSWER_CARD_LIST)
            .tag(this)
            .headers("token", AccountManger.getToken())
            .upJson(resultJson)
            .execute(object: JsonCallback<BaseResponseWrapper<CommitCardInfo>>(){
                override fun onSuccess(response: Response<BaseResponseWrapper<CommitCardInfo>>) {
                    val data = response.body().data
                    baseView.getCommitSuccess(data)
                }

                override fun onError(response: Response<BaseResponseWrapper<CommitCardInfo>>) {
                    val exception = response.exception
                    // A ServerException carries its own display text; any other exception falls
                    // back to the generic network-error string.
                    if(exception is ServerException){
                        baseView.getCommitFail(exception.displayMessage)
                    }else{
                        baseView.getCommitFail(activity.resources.getString(R.string.person_center_net_error))
                    }
                }
            })
    }

    fun onDestroy() {
        OkGo.cancelTag(OkGo.getInstance().okHttpClient, this)
    }
}
