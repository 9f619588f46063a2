/*
 * Drives the lesson detail screen. It checks resId, shows loading, and calls the model with the
 * current account's uid and token. It then maps the callbacks onto view states. The view is
 * attached with setBaseView and released in onDestroy, and every view call uses ?. so callbacks
 * after release are dropped. The last loaded detail is cached for getDetailInfo.
 */
package com.lorvavik.prepare.detail.pack

import android.content.Context

import com.lorvavik.phone.commons.account.AccountManger
import com.lorvavik.phone.commons.net.callback.ModelListener
import com.lorvavik.phone.commons.net.exception.ApiException
import com.lorvavik.phone.commons.net.exception.ServerException
import com.lorvavik.prepare.R
import com.lorvavik.prepare.beans.LessonDetail

class PackageDetailPresenter : PackageDetailContract.IPresenter {

    private var baseView: PackageDetailContract.IView? = null
    private var model: PackageDetailContract.IModel = PackageDetailModel()

    private var detailInfo: LessonDetail? = null

    fun setBaseView(view: PackageDetailContract.IView) {
        this.baseView = view
    }


    override fun loadDetail(context: Context, resId: String?) {
        val uid = AccountManger.getUid()
        val token = AccountManger.getToken()
        // A null or empty resId ends the screen with a message before any loading state or
        // request.
        if (resId.isNullOrEmpty()) {
            baseView?.onErrorFinish(context.getString(R.string.prepare_exercise_detail_no_resource))
            return
        }
        baseView?.onLoading()
        // The request is tagged with the view, or with the context when no view is attached.
        model.loadDetail(baseView ?: context, uid, token, resId, object : ModelListener<LessonDetail> {
            override fun remoteSuccess(data: LessonDetail?) {
                // Null data leaves the cached detail unchanged.
                if (null == data) {
                    baseView?.onEmpty()
                } else {
                    detailInfo = data
                    baseView?.onSuccess(data)
                }
            }

            // Local results are not used here.
            override fun localSuccess(data: LessonDetail?) {
            }

            override fun onFailedApi(apiException: ApiException) {
                baseView?.onFailed(apiException.code, apiException.message.toString())
            }

            override fun onFailedService(serverException: ServerException) {
                baseView?.onFailed(serverException.code, serverException.message.toString())

            }
        })
    }


    /**
     * Dropping the view stops late network callbacks from reaching a destroyed screen.
     */
    fun onDestroy() {
        baseView = null
        detailInfo = null
    }

    override fun getDetailInfo(): LessonDetail? {
        return this.detailInfo
    }

}
