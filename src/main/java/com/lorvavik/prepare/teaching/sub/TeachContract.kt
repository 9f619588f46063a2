/*
 * Declares the three roles of the publish-history screen. The view has success, failure and
 * loading callbacks, and the model's loadTeachTask takes a tag, a token and the request bean and
 * reports to a ModelListener. The presenter starts refresh and load-more requests and tells
 * whether one is loading or more pages remain.
 */
package com.lorvavik.prepare.teaching.sub

import com.lorvavik.phone.commons.net.callback.ModelListener
import com.lorvavik.prepare.teaching.bean.TeachPublishHistoryResBean
import com.lorvavik.prepare.teaching.bean.TeachPublishReqBean

interface TeachContract {
    interface ITeachView {
        fun refreshDataSuccess(
                list: ArrayList<TeachPublishHistoryResBean.PublishHistoryBean>?,
                isMore: Boolean
        )

        fun loadMoreDataSuccess(
                list: ArrayList<TeachPublishHistoryResBean.PublishHistoryBean>?,
                isMore: Boolean
        )

        fun onFailedApi(errorCode: Int, msg: String)

        fun onFailedService()

        fun getOkGoTag(): Any

        fun onShowLoading()

        fun onHideLoading()
    }

    interface ITeachModel {
        fun loadTeachTask(
                tag: Any,
                token: String?,
                reqBean: TeachPublishReqBean,
                listener: ModelListener<TeachPublishHistoryResBean>
        )
    }

    interface ITeachPresenter {
        fun refreshData(reqBean: TeachPublishReqBean)

        fun loadMoreData(reqBean: TeachPublishReqBean)

        fun isLoading(): Boolean

        /**
         * BaseTeachSubFragment treats false as meaning no further pages exist.
         */
        fun isLoadMore(): Boolean
    }

}
