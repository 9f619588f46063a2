/*
 * Splits loading the last-browsed catalog into model, view and presenter roles. The model loads
 * with a request tag, uid, token and a ModelListener, and saves a chosen catalog per uid. The view
 * receives onSuccess with a possibly null bean or onFailed with a code and message, and it
 * supplies the request tag through getOkayTag. The presenter exposes loadKnowledge and
 * onDirectoryChange.
 */
package com.lorvavik.prepare.recommend.knoledge

import com.lorvavik.phone.commons.net.callback.ModelListener
import com.lorvavik.prepare.beans.LastSelectedCatalogBean
import com.lorvavik.prepare.recommend.base.IBaseView

/**
 * 关于最近浏览目录获取的接口
 */
interface LastKnowledgeContract {
    interface ILastKnowledgeModel {
        /**
         * 获取网络上一次的最新浏览记录
         */
        fun loadKnowledge(
            tag: Any?,
            uid: String,
            token: String,
            listener: ModelListener<LastSelectedCatalogBean>
        )

        /** 在本地保存选择的目录目录*/
        fun saveLocalSelectedKnowledge(uid: String, system: LastSelectedCatalogBean)
    }

    /**
     * The view inherits tokenInvalid from IBaseView, so every implementer must also provide that
     * callback.
     */
    interface ILastKnowledgeView : IBaseView {
        /**
         * 获取最近选择简单数据网络请求成功
         * @param [lastSelectedCatalogBean] 最近选择目录信息
         */
        fun onSuccess(lastSelectedCatalogBean: LastSelectedCatalogBean?)

        /**
         * 获取最近选择简单数据网络请求失败
         * @param [errorCode] 错误码
         * @param [msg] 错误信息
         */
        fun onFailed(errorCode: Int, msg: String)

        /**
         * 获取okayTag
         */
        fun getOkayTag(): Any?

    }

    interface ILastKnowledgePresenter {
        /**
         * 加载目录
         */
        fun loadKnowledge()

        /**
         * 目录发生改变
         */
        fun onDirectoryChange(systemCatalog: LastSelectedCatalogBean)

    }

}
