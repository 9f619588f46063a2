/*
 * Presenter callbacks for one load: showLoadingView first, then clearAdapterData and
 * loadDataSuccess on success, or one of the failure callbacks.
 */
package com.lorvavik.prepare.recommend.observe

import com.lorvavik.prepare.beans.RecommendDataBean

interface ObserveResUI {
    // 展示loading
    fun showLoadingView()
    // 清除adapter数据
    fun clearAdapterData()
    // 请求成功回调
    fun loadDataSuccess(dataList: java.util.ArrayList<RecommendDataBean>?, currentPage: Int, hasMore: Boolean)
    // 请求异常回调
    fun onFailedApi(errorCode: Int, msg: String)
    // 请求失败回调
    fun onFailedService()
}
