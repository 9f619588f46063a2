/*
 * Fetches one resource's detail from the server and reports the result through an IModelListener.
 * The request body nests resId and resType under a data key and carries the account token as a
 * header. The request is tagged with the model instance, so a caller holding the model can cancel
 * it. On success the response body's data is passed on; any error is reduced to a display message.
 */
package com.lorvavik.prepare.multimedia.model

import android.app.Activity

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.lorvavik.phone.commons.account.AccountManger
import com.lorvavik.phone.commons.net.convert.JsonCallback
import com.lorvavik.phone.commons.net.exception.ExceptionHandle
import com.lorvavik.phone.commons.net.exception.ServerException
import com.lorvavik.phone.commons.net.model.BaseResponseWrapper
import com.lorvavik.prepare.multimedia.basemedia.IModelListener
import com.lorvavik.prepare.multimedia.beans.SourceBean
import com.lorvavik.prepare.net.Urls

import org.json.JSONObject

class OpenFileModel(var activity: Activity) {


    fun getResourceDetail(resId: String, resType: String, modelListener: IModelListener<SourceBean>) {
        val `object` = JSONObject()
        `object`.put("resId", resId)
        `object`.put("resType", resType)
        // The body sent has the shape {"data": {"resId": ..., "resType": ...}}.
        val object3 = JSONObject()
        object3.put("data", `object`)
        OkGo.post<BaseResponseWrapper<SourceBean>>(Urls.Release.GET_RESOURCE_DETAIL)
                .tag(this)
                .headers("token", AccountManger.token)
                .upJson(object3)
                .execute(object : JsonCallback<BaseResponseWrapper<SourceBean>>() {
                    override fun onSuccess(response: Response<BaseResponseWrapper<SourceBean>>) {
                        modelListener.onSuccess(response.body().data)
                    }

                    override fun onError(response: Response<BaseResponseWrapper<SourceBean>>) {
                        val exception = response.exception
                        // Server errors already carry a display message; other exceptions are
                        // first converted by ExceptionHandle.
                        if (exception is ServerException) {
                            modelListener.onFailed(exception.displayMessage)
                        } else {
                            val e = ExceptionHandle.handleException(exception)
                            modelListener.onFailed(e.displayMessage)
                        }
                    }
                })
    }
}
