/*
 * Sends the emotion distribution query as a JSON POST and hands the outcome to a ModelListener.
 * The five filter values are nested under "data" beside the user id, the token travels as a
 * header, and the request is tagged with this model so a caller can cancel it by that tag. Server
 * errors pass on their own message, and other failures are turned into a message first.
 */
package com.lorvavik.phone.person_center.emotion.detail

import android.app.Activity
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.lorvavik.phone.commons.account.AccountManger
import com.lorvavik.phone.commons.net.convert.JsonCallback
import com.lorvavik.phone.commons.net.exception.ExceptionHandle
import com.lorvavik.phone.commons.net.exception.ServerException
import com.lorvavik.phone.commons.net.model.BaseResponseWrapper
import com.lorvavik.phone.person_center.base.ModelListener
import com.lorvavik.phone.person_center.beans.EmotionDistributionInfo
import com.lorvavik.phone.person_center.emotion.detail.EmotionContract.IEmotionModel
import com.lorvavik.phone.person_center.net.Urls
import org.json.JSONObject

class EmotionModel(val activity: Activity) : IEmotionModel {
    override fun getEmotionDistribution(classId: Int?, gradeId: Int, roleType: Int, stageId: Int, subjectId: Int,listener: ModelListener<EmotionDistributionInfo>) {
        val json = JSONObject().apply {
            // org.json's put removes the key for a null value, so a null classId leaves classId
            // out of the body.
            put("classId", classId)
            put("gradeId", gradeId)
            put("roleType", roleType)
            put("stageId", stageId)
            put("subjectId", subjectId)
        }
        val body = JSONObject()
            .apply {
                put("data", json)
                put("uId", AccountManger.getUid())
            }
        OkGo.post<String>(Urls.Emotion.DISTRIBUTION)
            .tag(this)
            .upJson(body)
            .headers("token", AccountManger.getToken())
            .execute(object :JsonCallback<BaseResponseWrapper<EmotionDistributionInfo>>(){
                override fun onSuccess(response: Response<BaseResponseWrapper<EmotionDistributionInfo>>) {
                    listener.onSuccess(response.body().data)
                }

                override fun onError(response: Response<BaseResponseWrapper<EmotionDistributionInfo>>) {
                    // Both branches report failure: a ServerException already has a display
                    // message, while other exceptions go through ExceptionHandle.
                    when (val ce = response.exception) {
                        is ServerException -> listener.onFailed(ce.displayMessage)
                        else -> listener.onFailed(ExceptionHandle.handleException(ce).displayMessage)
                    }
                }

            })
    }
}
