/*
 * Loads the detail report for a published resource over HTTP and hands the ReportInfo or an error
 * text to an IBaseView. getPublishDetail builds a JSON body and posts it with the account token,
 * tagged with this presenter. The callback sends success or failure to the view. onDestroy cancels
 * any request still carrying that tag and should be called when the owning screen ends.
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
import com.lorvavik.phone.person_center.submitreport.bean.ReportInfo

import org.json.JSONObject

class PublishDetailPresenter(var baseView: IBaseView, var activity: Activity) {

    fun getPublishDetail(publishId: String, resId: Int, resType: Int) {
        // Parameters nest under "data" beside the user id:
        // {"data":{"publishId":…,"resId":…,"resType":…},"uId":…}. Here the key is "resType", not
        // "type".
        val dataJson = JSONObject()
        dataJson.put("publishId", publishId)
        dataJson.put("resId", resId)
        dataJson.put("resType", resType)

        val resultJson = JSONObject()
        resultJson.put("data", dataJson)
        resultJson.put("uId", AccountManger.getUid())

        // The tag is this presenter, so onDestroy cancels only this instance's requests.
        OkGo.post<BaseResponseWrapper<ReportInfo>>(Urls.User.PUBLISH_DETAIL_REPORT)
            .tag(this)
            .headers("token", AccountManger.getToken())
            .upJson(resultJson)
            .execute(object: JsonCallback<BaseResponseWrapper<ReportInfo>>(){
                override fun onSuccess(response: Response<BaseResponseWrapper<ReportInfo>>) {
                    val data = response.body().data
                    baseView.getPublishDetailSuccess(data)
                }

                override fun onError(response: Response<BaseResponseWrapper<ReportInfo>>) {
                    val exception = response.exception
                    // Server errors supply their own display text; any other exception shows the
                    // generic network-error string.
                    if(exception is ServerException){
                        baseView.getPublishDetailFail(exception.displayMessage)
                    }else{
                        baseView.getPublishDetailFail(activity.resources.getString(R.string.person_center_net_error))
                    }
                }
            })
    }

    fun onDestroy() {
        OkGo.cancelTag(OkGo.getInstance().okHttpClient, this)
    }
}
