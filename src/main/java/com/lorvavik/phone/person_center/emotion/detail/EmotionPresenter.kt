/*
 * Links the view to EmotionModel: each getDistribution call starts a request and sends the
 * listener result to the view's success or failure callback, without the error message. onDestroy
 * cancels pending requests by the tag the model sets, which is the model instance itself.
 */
package com.lorvavik.phone.person_center.emotion.detail

import android.app.Activity
import com.lzy.okgo.OkGo
import com.lorvavik.phone.person_center.base.ModelListener
import com.lorvavik.phone.person_center.beans.EmotionDistributionInfo
import com.lorvavik.phone.person_center.emotion.detail.EmotionContract.IEmotionPresenter
import com.lorvavik.phone.person_center.emotion.detail.EmotionContract.IEmotionView

class EmotionPresenter(var emotionView: IEmotionView, var activity: Activity) : IEmotionPresenter {

    private var emotionModel = EmotionModel(activity)

    override fun getDistribution(classId: Int?, gradeId: Int, roleType: Int, stageId: Int, subjectId: Int) {
        emotionModel.getEmotionDistribution(classId,gradeId ,roleType ,stageId ,subjectId ,object :ModelListener<EmotionDistributionInfo>{
            override fun onSuccess(data: EmotionDistributionInfo) {
                emotionView.onGetDistributionSuccess(data)
            }

            override fun onFailed(msg: String) {
                emotionView.onGetDistributionFailed()
            }
        })
    }

    /**
     * Nothing to set up here; loading starts only when getDistribution is called.
     */
    override fun onStart() {
    }

    override fun onDestroy() {
        OkGo.cancelTag(OkGo.getInstance().okHttpClient,emotionModel)
    }
}
