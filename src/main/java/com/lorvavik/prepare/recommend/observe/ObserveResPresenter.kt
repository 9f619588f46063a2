/*
 * Loads recommended resources page by page and passes the results to an ObserveResUI. setUI must
 * be called first, because every UI call goes through ?. and is skipped while no UI is set.
 * refreshData either restarts at page 1 or requests the next page. currentPage advances only after
 * a successful response, and noMore is recalculated from the server's page count. Failures go to
 * one of two UI callbacks depending on the exception type.
 */
package com.lorvavik.prepare.recommend.observe

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.lorvavik.phone.commons.account.AccountManger
import com.lorvavik.phone.commons.json.GsonUtils
import com.lorvavik.phone.commons.net.convert.JsonCallback
import com.lorvavik.phone.commons.net.exception.ExceptionHandle
import com.lorvavik.phone.commons.net.exception.ServerException
import com.lorvavik.phone.commons.net.model.BaseResponseWrapper
import com.lorvavik.prepare.beans.RecommendDataReqBean
import com.lorvavik.prepare.beans.RecommendList
import com.lorvavik.prepare.recommend.base.HomepageUrl

import org.json.JSONObject

class ObserveResPresenter {
    private var ui:ObserveResUI? = null
    // 记录当前展示页码
    private var currentPage: Int = PAGE_NUM_DEFAULT
    // 是否没有更多数据
    var noMore:Boolean = true

    companion object{
        // 获取第一页数据
        const val  REFRESH_WAY_FIRST= 1
        // 追加数据
        const val  REFRESH_WAY_APPEND = 2
        // 初始化页码
        const val PAGE_NUM_DEFAULT = 1
    }

    fun setUI(ui: ObserveResUI){
        this.ui = ui
    }
    fun refreshData(
        systemID:Int,
        directoryId:Int,
        recommendType:Int,
        okGoTag: Any,
        refreshWay: Int){
        ui?.showLoadingView()
        // Any other refreshWay, such as REFRESH_WAY_APPEND, keeps currentPage, which after a
        // success points to the page following the last one loaded.
        if (refreshWay == REFRESH_WAY_FIRST){
            // 重置页码为第一页
            currentPage = PAGE_NUM_DEFAULT
        }
        val jsonObject = JSONObject()
        val reqBeanStr = GsonUtils.toJson(
            getRecommendDataReqBean(systemID,directoryId, currentPage,recommendType))
        // The serialized request bean is sent wrapped under a "data" key.
        jsonObject.put("data", JSONObject(reqBeanStr))
        // The tag lets the caller cancel this request through OkGo's cancel-by-tag.
        OkGo.post<BaseResponseWrapper<RecommendList>>(HomepageUrl.URL_OBSERVE_RES)
            .tag(okGoTag)
            .headers("token", AccountManger.getToken())
            .upJson(jsonObject)
            .execute(object : JsonCallback<BaseResponseWrapper<RecommendList>>(){
                // 保存发起请求时的页码
                val tempCurrentPage = currentPage
                // tempCurrentPage is captured when the callback is built, so the page reported is
                // the one requested even though currentPage is incremented here; a request for
                // page 3 reports 3 and leaves currentPage at 4.
                override fun onSuccess(response: Response<BaseResponseWrapper<RecommendList>>) {
                    // 更新当前页
                    currentPage++
                    // 刷新时，清除列表
                    if (refreshWay == REFRESH_WAY_FIRST){
                        // 刷新时，清除列表
                        if (response.body().data.list != null && response.body().data.list!!.size > 0){
                            // The old list is cleared only when the new first page has items, so
                            // an empty refresh leaves the previous rows on screen.
                            ui?.clearAdapterData()
                        }
                    }
                    // 更新无更多标志
                    noMore = tempCurrentPage >= response.body().data.pageCount
                    // noMore is true once the requested page reaches pageCount; page 2 of 2 gives
                    // true, and page 1 of 3 gives false.
                    ui?.loadDataSuccess(response.body().data.list, tempCurrentPage, noMore)
                }

                override fun onError(response: Response<BaseResponseWrapper<RecommendList>>) {
                    // A ServerException goes to onFailedService with no details; any other
                    // exception is turned by ExceptionHandle into a code and message for
                    // onFailedApi.
                    if (response.exception is ServerException){
                        ui?.onFailedService()
                    }else{
                        val apiException = ExceptionHandle.handleException(response.exception)
                        ui?.onFailedApi(apiException.code, apiException.message.toString())
                    }
                }
            })
    }

    /**
     * lastDirectoryId becomes the bean's directoryId, and loadPage becomes pageNum.
     */
    private fun getRecommendDataReqBean(
        reqSystemId: Int,lastDirectoryId: Int, loadPage: Int
        ,recommendType:Int):RecommendDataReqBean{
        val recommendDataReqBean = RecommendDataReqBean()
        recommendDataReqBean.systemId = reqSystemId
        recommendDataReqBean.directoryId = lastDirectoryId
        recommendDataReqBean.pageNum = loadPage
        recommendDataReqBean.recommendType = recommendType
        return recommendDataReqBean
    }
}
