/*
 * Groups the model, presenter and view roles of the recommendation resource list. The view calls
 * the presenter's refresh and load-more methods. The presenter calls the model with a
 * ModelListener and turns each outcome into a view callback. The view supplies the OkGo tag that
 * its requests are attached to.
 */
package com.lorvavik.prepare.recommend.resource

import com.lorvavik.phone.commons.net.callback.ModelListener
import com.lorvavik.prepare.beans.RecommendDataBean
import com.lorvavik.prepare.beans.RecommendDataReqBean
import com.lorvavik.prepare.beans.RecommendList
import com.lorvavik.prepare.recommend.base.IBaseView

interface RecommendResourceContract {

    /**
     * Sends one request and reports the outcome only through listener. tag is passed to OkGo so
     * the request can be cancelled with it.
     */
    interface IRecommendResourceModel {
        fun loadResource(
                tag: Any,
                token: String,
                reqBean: RecommendDataReqBean,
                listener: ModelListener<RecommendList>
        )
    }

    interface IRecommendResourcePresenter {
        fun getResFrom(): Int
        fun changeResFrom(resFrom:Int)
        fun restResFrom()
        fun isLoadMore(): Boolean
        fun isLoading(): Boolean

        /**
         * @param systemID  年级
         * @param directoryId 目录，一级目录用一级的id 二级目录用二级的id
         * @param type 资源类型
         * */
        fun refreshData(systemID: Int, directoryId: Int, type: Int)
        fun loadMore(systemID: Int, directoryId: Int, type: Int)

    }

    interface IRecommendResourceView : IBaseView {
        /**
         * isMore says whether a further loadMore can return data. list is null when the reply
         * carried no payload.
         */
        fun refreshDataSuccess(list: ArrayList<RecommendDataBean>?, isMore: Boolean)
        fun loadMoreDataSuccess(list: ArrayList<RecommendDataBean>?, isMore: Boolean)
        /**
         * The object requests are tagged with. The fragments return themselves here.
         */
        fun getOkGoTag(): Any
        fun onFailedService()
        fun onFailedApi(errorCode: Int, msg: String)
        fun onShowLoading()
    }
}
