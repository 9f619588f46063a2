/*
 * Builds a favorite or unfavorite request, runs it through a new FavoriteModel and forwards the
 * result to the FavoriteResUI given to setUI. Callbacks that arrive while no UI is set are
 * dropped.
 */
package com.lorvavik.prepare.recommend.observe

import com.lorvavik.phone.commons.net.callback.ModelListener
import com.lorvavik.phone.commons.net.exception.ApiException
import com.lorvavik.phone.commons.net.exception.ServerException

/**
 * presenter层, 用于处理model返回过来的数据结果, 并传递给UI层
 */
class FavoritePresenter {

    private var ui: FavoriteResUI? = null
    fun setUI(ui: FavoriteResUI) {
        this.ui = ui
    }

    /**
     * 收藏及取消收藏资源
     */
    fun favoriteRes(systemId: Int, directoryId: Int, resType: Int, resId: String, operatorType: Int, okGoTag: Any) {
        val param = ReqFavoriteParam()
        param.systemId = systemId
        param.directoryId = directoryId
        param.resId = resId
        param.resType = resType
        param.operatorType = operatorType
        val model = FavoriteModel()
        model.favorite(okGoTag, param, object : ModelListener<FavoriteRes> {
            override fun localSuccess(data: FavoriteRes) {}
            override fun remoteSuccess(data: FavoriteRes) {
                // The favorite state comes from the requested operatorType, not from the response:
                // 1 reports true, and 2 or any other value reports false.
                val isFavorite: Boolean = operatorType == OPERATOR_TYPE_FAVORITE
                ui?.favoriteSuccess(resId, isFavorite)
            }

            override fun onFailedApi(apiException: ApiException) {
                // A null message reaches the UI as the string "null" through toString.
                ui?.favoriteOnFailedApi(apiException.code, apiException.message.toString())
            }

            override fun onFailedService(serverException: ServerException) {
                ui?.favoriteOnFailedService(serverException.code, serverException.displayMessage.toString())
            }
        })
    }

    companion object {

        /** 收藏  */
        const val OPERATOR_TYPE_FAVORITE = 1

        /** 取消收藏  */
        const val OPERATOR_TYPE_CANCEL_FAVORITE = 2
    }
}
