/*
 * Pages through the teaching publish list for a view. refreshData asks for the first page and
 * shows a loading indicator. loadMoreData asks for the page after the last one the server
 * reported. Both take currentPage from the server's pageNum and set isLoadMore from the page
 * count. They clear isLoadingData on each outcome, so the view can use isLoading and isLoadMore to
 * decide whether to request another page.
 */
package com.lorvavik.prepare.teaching.sub

import com.lorvavik.phone.commons.account.AccountManger
import com.lorvavik.phone.commons.net.callback.ModelListener
import com.lorvavik.phone.commons.net.exception.ApiException
import com.lorvavik.phone.commons.net.exception.ServerException
import com.lorvavik.prepare.teaching.bean.TeachPublishHistoryResBean
import com.lorvavik.prepare.teaching.bean.TeachPublishReqBean

class TeachPresenter (view: TeachContract.ITeachView) : TeachContract.ITeachPresenter {
    var view: TeachContract.ITeachView = view
    private var model = TeachModel()
    /**
     * Starts true, and refreshData resets it to true, so a load-more is allowed until a response
     * shows the last page was reached.
     */
    private var isLoadMore = true
    private val pageNumDefault = 1
    /**
     * Holds the page number the server returned, not the one that was requested.
     */
    private var currentPage = 1
    private var isLoadingData = false

    override fun refreshData(reqBean: TeachPublishReqBean) {
        this.isLoadMore = true
        val token = AccountManger.getToken()
        view.onShowLoading()
        isLoadingData = true
        // apply changes pageNum on the caller's own bean, so the same object carries that page
        // number afterwards.
        model.loadTeachTask(view.getOkGoTag(), token,
            reqBean.apply { pageNum = pageNumDefault }
        , object : ModelListener<TeachPublishHistoryResBean> {
                override fun remoteSuccess(data: TeachPublishHistoryResBean?) {
                    isLoadingData = false
                    view.onHideLoading()
                    if (data != null) {
                        currentPage = data.pageNum
                        // For example, pageNum 2 with pageCount 5 gives true; pageNum 5 with
                        // pageCount 5 gives false.
                        isLoadMore = if (currentPage < data.pageCount) true else false
                        view.refreshDataSuccess(data.list, isLoadMore)
                    } else {
                        // A null payload leaves currentPage unchanged and isLoadMore at the true
                        // set when the refresh began.
                        view.refreshDataSuccess(null, isLoadMore)
                    }
                }

                override fun onFailedApi(apiException: ApiException) {
                    isLoadingData = false
                    view.onHideLoading()
                    view.onFailedApi(apiException.code, apiException.message.toString())
                }

                override fun onFailedService(serverException: ServerException?) {
                    isLoadingData = false
                    view.onHideLoading()
                    view.onFailedService()
                }

                override fun localSuccess(data: TeachPublishHistoryResBean?) {
                }
            })
    }

    override fun loadMoreData(reqBean: TeachPublishReqBean) {
        isLoadingData = true
        // The next page is derived from the last reported page: a currentPage of 3 requests page
        // 4.
        model.loadTeachTask(view.getOkGoTag(), AccountManger.getToken(),
            reqBean.apply { pageNum = (currentPage + 1) }
        , object : ModelListener<TeachPublishHistoryResBean> {
            override fun remoteSuccess(data: TeachPublishHistoryResBean?) {
                isLoadingData = false
                if (data != null) {
                    currentPage = data.pageNum
                    isLoadMore = if (currentPage < data.pageCount) true else false
                    view.loadMoreDataSuccess(data.list, isLoadMore)
                } else {
                    // With no data, currentPage stays the same, so the next load-more asks for the
                    // same page again.
                    view.loadMoreDataSuccess(null, isLoadMore)
                }
            }

            override fun onFailedApi(apiException: ApiException) {
                isLoadingData = false
                // Load-more shows no loading indicator, so there is none to hide here.
                view.onFailedApi(apiException.code, apiException.message.toString())
            }

            override fun onFailedService(serverException: ServerException?) {
                isLoadingData = false
                view.onFailedService()
            }

            override fun localSuccess(data: TeachPublishHistoryResBean?) {
            }
        })
    }

    override fun isLoadMore(): Boolean {
        return isLoadMore
    }

    override fun isLoading(): Boolean {
        return isLoadingData
    }
}
