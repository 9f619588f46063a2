/*
 * Declares the model, presenter and view roles for loading an emotion distribution: the presenter
 * passes the query to the model, the model reports through a ModelListener, and the view gets
 * success or failure.
 */
package com.lorvavik.phone.person_center.emotion.detail

import com.lorvavik.phone.person_center.base.IBasePresenter
import com.lorvavik.phone.person_center.base.ModelListener
import com.lorvavik.phone.person_center.beans.EmotionDistributionInfo

interface EmotionContract {
    interface IEmotionModel {
        fun getEmotionDistribution(classId: Int?, gradeId: Int, roleType: Int, stageId: Int, subjectId: Int,listener: ModelListener<EmotionDistributionInfo>)
    }

    interface IEmotionPresenter : IBasePresenter {
        fun getDistribution(classId: Int?, gradeId: Int, roleType: Int, stageId: Int, subjectId: Int)
    }

    interface IEmotionView {
        fun onGetDistributionSuccess(result:EmotionDistributionInfo?)
        fun onGetDistributionFailed()
    }
}
