/*
 * Sends the two catalog requests through OkGo and reports each outcome to the ICatalogView passed
 * to the constructor. Both methods post JSON with the current account token in a "token" header
 * and parse the reply as a BaseResponseWrapper. On success, the wrapper's data goes to the
 * matching success callback. On error, a ServerException's displayMessage is passed on directly,
 * while any other throwable is first turned into a displayable exception by
 * ExceptionHandle.handleException.
 */
package com.lorvavik.prepare.catalog.view

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.lorvavik.phone.commons.account.AccountManger
import com.lorvavik.phone.commons.net.convert.JsonCallback
import com.lorvavik.phone.commons.net.exception.ExceptionHandle
import com.lorvavik.phone.commons.net.exception.ServerException
import com.lorvavik.phone.commons.net.model.BaseResponseWrapper
import com.lorvavik.prepare.catalog.base.ICatalogView
import com.lorvavik.prepare.catalog.beans.KLevelBean
import com.lorvavik.prepare.catalog.beans.KListBean
import com.lorvavik.prepare.net.Urls

import org.json.JSONObject

class CatalogPresenter( var catalogView: ICatalogView,var activity: CatalogActivity) {
    /**
     * Wraps the id under a data key, so systemId "5" is sent as {"data":{"systemId":"5"}} to
     * LIST_INDEX_BY_SYSTEM.
     */
    fun getThreeLevel(systemId: String) {
        val data = JSONObject()
        data.put("systemId", systemId)
        val upJson = JSONObject()
        upJson.put("data", data)
        // The request is tagged with this presenter, so OkGo can cancel its pending calls by that
        // tag.
        OkGo.post<BaseResponseWrapper<KLevelBean>>(Urls.Release.LIST_INDEX_BY_SYSTEM)
            .tag(this)
            .headers("token", AccountManger.getToken())
            .upJson(upJson)
            .execute(object : JsonCallback<BaseResponseWrapper<KLevelBean>>() {
                override fun onSuccess(response: Response<BaseResponseWrapper<KLevelBean>>) {
                    // The non-null assertion throws when the parsed body is null, so this path
                    // assumes the wrapper was parsed.
                    catalogView.ongetLevelsSuccess(response.body()!!.data)
                }

                override fun onError(response: Response<BaseResponseWrapper<KLevelBean>>) {
                    val throwable = response.exception
                    if (throwable is ServerException) {
                        catalogView.ongetLevelsFail(throwable.displayMessage)
                    } else {
                        // 非服务器错误
                        val exception = ExceptionHandle.handleException(throwable)
                        catalogView.ongetLevelsFail(exception.displayMessage)
                    }
                }
            })
    }

    /**
     * Unlike getThreeLevel, this posts a bare empty object {} with no data key to
     * LIST_SYSTEM_INDEX.
     */
    fun showKList() {
        val data = JSONObject()
        OkGo.post<BaseResponseWrapper<KListBean>>(Urls.Release.LIST_SYSTEM_INDEX)
            .tag(this)
            .headers("token", AccountManger.getToken())
            .upJson(data)
            .execute(object : JsonCallback<BaseResponseWrapper<KListBean>>() {
                override fun onSuccess(response: Response<BaseResponseWrapper<KListBean>>) {
                    catalogView.onGetKListSuccess(response.body()!!.data)
                }

                override fun onError(response: Response<BaseResponseWrapper<KListBean>>) {
                    val throwable = response.exception
                    if (throwable is ServerException) {
                        catalogView.onGetKListFail(throwable.displayMessage)
                    } else {
                        // 非服务器错误
                        val exception = ExceptionHandle.handleException(throwable)
                        catalogView.onGetKListFail(exception.displayMessage)
                    }
                }
            })
    }



}
