/*
 * Drives a paged resource list for one view. refreshData asks for page 1 and loadMore for the page
 * after the last one received. Both go through a model chosen once in init from moduleType. Each
 * reply sets currentPage and isLoadMore from the page numbers the server returns. isLoadingData is
 * set before a request and cleared on API failure, server failure and remote success, so callers
 * can check isLoading() before starting another. resFrom is copied into every request bean, so
 * changeResFrom or restResFrom affects the next request. A missing token or an unmapped moduleType
 * is reported to the view and sends no request.
 */
package com.lorvavik.prepare.recommend.resource

import com.lorvavik.phone.commons.account.AccountManger
import com.lorvavik.phone.commons.net.callback.ModelListener
import com.lorvavik.phone.commons.net.exception.ApiException
import com.lorvavik.phone.commons.net.exception.ServerException
import com.lorvavik.prepare.beans.RecommendDataReqBean
import com.lorvavik.prepare.beans.RecommendList

/**
 * 推荐列表
 */
class RecommendPresenter(
        var view: RecommendResourceContract.IRecommendResourceView,
        var moduleType: Int //模块类型， 1:推荐 2:上课资源
) : RecommendResourceContract.IRecommendResourcePresenter {
    /**
     * Becomes true when a request is issued and false again in onFailedApi, onFailedService or
     * remoteSuccess.
     */
    private var isLoadingData = false
    private var resFromDefault = 0
    private val pageNumDefault = 1
    /**
     * Page number from the last successful reply. loadMore asks for currentPage + 1.
     */
    private var currentPage = pageNumDefault

    override fun getResFrom(): Int = resFrom

    override fun isLoadMore(): Boolean = isLoadMore
    override fun isLoading(): Boolean = isLoadingData
    /**
     * Reset to true by every refreshData. After a reply with a payload it becomes pageNum <
     * pageCount, so page 3 of 3 gives false.
     */
    private var isLoadMore = true //是否还能加载更多数据
    private var model: RecommendResourceContract.IRecommendResourceModel? = null
    /**
     * Sent as resFrom in every request. It starts at resFromDefault (0) and returns there on
     * restResFrom.
     */
    private var resFrom = resFromDefault

    init {
        // Stays null when moduleType is neither 1 nor 2. Both load methods then report error
        // -10012 to the view.
        model = getMode()

    }

    /**
     * @param systemID              年级
     * @param directoryId           目录，一级目录用一级的id, 二级目录用二级的id
     * @param type                  资源类型
     * */
    override fun refreshData(systemID: Int, directoryId: Int, type: Int) {
        // Reset before the token check, so even a refresh that cannot start re-enables more
        // loading.
        isLoadMore = true
        val token = AccountManger.getToken()
        if (token != null) {
            model?.let {
                // Only a refresh shows the loading state; loadMore does not call onShowLoading.
                view.onShowLoading()
                isLoadingData = true
                // Always asks for pageNumDefault (1), whatever page was reached before.
                it.loadResource(view.getOkGoTag(), token, getRequestBean(systemID, directoryId, pageNum = pageNumDefault, type), object : ModelListener<RecommendList> {
                    override fun onFailedApi(apiException: ApiException) {
                        isLoadingData = false
                        view.onFailedApi(apiException.code, apiException.message.toString())
                    }

                    override fun localSuccess(data: RecommendList?) {
                    }

                    override fun remoteSuccess(data: RecommendList?) {
                        isLoadingData = false
                        data?.let {
                            // currentPage takes the pageNum the server reports rather than the
                            // page requested. With pageNum 2 and pageCount 5, isLoadMore becomes
                            // true.
                            currentPage = it.pageNum
                            isLoadMore = currentPage < it.pageCount
                            view.refreshDataSuccess(it.list, isLoadMore)
                        } ?: run {
                            // A reply without a payload still completes the refresh, with a null
                            // list and isLoadMore still true from the reset above.
                            view.refreshDataSuccess(null, isLoadMore)
                        }

                    }

                    override fun onFailedService(serverException: ServerException) {
                        isLoadingData = false
                        view.onFailedService()
                    }
                })
            } ?: run {
                view.onFailedApi(-10012, "当前Model没有配置数据加载模块")
            }
        } else {
            view.tokenInvalid()
        }

    }

    /**
     * Unlike refreshData, this neither resets isLoadMore nor checks isLoadingData or isLoadMore.
     * Callers that must avoid duplicate or pointless requests have to check isLoading() and
     * isLoadMore() first.
     */
    override fun loadMore(systemID: Int, directoryId: Int, type: Int) {
        val token = AccountManger.getToken()
        if (token != null) {
            model?.let {
                isLoadingData = true
                // After a reply with pageNum 1, this requests page 2.
                it.loadResource(view.getOkGoTag(), token, getRequestBean(systemID, directoryId, pageNum = currentPage + 1, type), object : ModelListener<RecommendList> {
                    override fun onFailedApi(apiException: ApiException) {
                        isLoadingData = false
                        view.onFailedApi(apiException.code, apiException.message.toString())
                    }

                    override fun localSuccess(data: RecommendList?) {
                    }

                    override fun remoteSuccess(data: RecommendList?) {
                        isLoadingData = false
                        data?.let {
                            currentPage = it.pageNum
                            isLoadMore = currentPage < it.pageCount
                            view.loadMoreDataSuccess(it.list, isLoadMore)
                        } ?: run {
                            // Without a payload, currentPage and isLoadMore keep their previous
                            // values.
                            view.loadMoreDataSuccess(null, isLoadMore)
                        }

                    }

                    override fun onFailedService(serverException: ServerException) {
                        isLoadingData = false
                        view.onFailedService()
                    }
                })
            } ?: run {
                view.onFailedApi(-10012, "当前Model没有配置数据加载模块")
            }
        } else {
            view.tokenInvalid()
        }
    }

    /**
     * resFrom is read when the bean is built, so its value at call time is the one sent.
     */
    private fun getRequestBean(reqSystemId: Int, lastDirectoryId: Int, pageNum: Int, type: Int): RecommendDataReqBean {
        val bean = RecommendDataReqBean()
        bean.systemId = reqSystemId
        bean.directoryId = lastDirectoryId
        bean.pageNum = pageNum
        bean.recommendType = type
        bean.resFrom = resFrom
        return bean
    }

    override fun restResFrom() {
        resFrom = resFromDefault
    }

    override fun changeResFrom(resFrom: Int) {
        this.resFrom = resFrom
    }

    /**
     * Maps moduleType 1 to RecommendModel and 2 to RecommendClassModel; any other value gives
     * null.
     */
    private fun getMode(): RecommendResourceContract.IRecommendResourceModel? {
        if (moduleType == 1) {
            return RecommendModel()
        } else if (moduleType == 2) {
            return RecommendClassModel()
        }
        return null
    }
}
