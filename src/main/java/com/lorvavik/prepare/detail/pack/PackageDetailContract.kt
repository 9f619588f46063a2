/*
 * Sets out the view, presenter and model roles for loading one lesson detail. The presenter asks
 * the model by resource id and reports loading, success, empty, failure or a fatal error back to
 * the view.
 */
package com.lorvavik.prepare.detail.pack

import android.content.Context

import com.lorvavik.phone.commons.net.callback.ModelListener
import com.lorvavik.prepare.beans.LessonDetail

interface PackageDetailContract {

    interface IView {

        fun onLoading()

        fun onSuccess(detail: LessonDetail)

        fun onFailed(errorCode: Int, msg: String)

        fun onEmpty()

        fun onErrorFinish(errorMsg: String)
    }


    interface IPresenter {

        fun loadDetail(context: Context, resId: String?)

        /**
         * Gives the last detail that loaded successfully, or null.
         */
        fun getDetailInfo(): LessonDetail?
    }

    interface IModel {

        fun loadDetail(
            tag: Any,
            uid: String?,
            token: String?,
            resId: String,
            listener: ModelListener<LessonDetail>
        )
    }
}
