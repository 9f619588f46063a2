/*
 * Loads the user's last selected knowledge catalog in two stages: the locally stored copy goes to
 * the listener first, then a POST request asks the server for the same record. A remote result is
 * passed to the listener and, when not null, written back to local storage. Failures are split
 * into server exceptions and all other errors. Saving a selection touches only local storage.
 */
package com.lorvavik.prepare.recommend.knoledge

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.lorvavik.phone.commons.net.callback.ModelListener
import com.lorvavik.phone.commons.net.convert.JsonCallback
import com.lorvavik.phone.commons.net.exception.ExceptionHandle
import com.lorvavik.phone.commons.net.exception.ServerException
import com.lorvavik.phone.commons.net.model.BaseResponseWrapper
import com.lorvavik.prepare.beans.LastSelectedCatalogBean
import com.lorvavik.prepare.commons.KnowledgeLocalModel
import com.lorvavik.prepare.recommend.base.HomepageUrl
import org.json.JSONObject
import java.util.HashMap

class LastKnowledgeModel(type: Int) : LastKnowledgeContract.ILastKnowledgeModel {
    /**
     * Built with the same type as the model; every read and write below goes through it, keyed by
     * uid.
     */
    var localModel: KnowledgeLocalModel = KnowledgeLocalModel(type)

    override fun saveLocalSelectedKnowledge(uid: String, data: LastSelectedCatalogBean) {
        localModel.saveLastKnowledgeCatalog(uid, data)
    }

    /**
     * The listener can receive two success calls per load, local first and remote later, so it
     * must accept being updated twice; the tag lets the caller cancel the request.
     */
    override fun loadKnowledge(tag: Any?, uid: String, token: String, listener: ModelListener<LastSelectedCatalogBean>) {
        //加载本地
        listener.localSuccess(localModel.getLastKnowledgeCatalog(uid))
        val params = HashMap<String, String>()
        params["uid"] = uid
        OkGo.post<BaseResponseWrapper<LastSelectedCatalogBean>>(HomepageUrl.URL_GET_LAST_DIRECTORY)
                .tag(tag)
                .headers("token", token)
                .upJson(JSONObject(params))
                .execute(object : JsonCallback<BaseResponseWrapper<LastSelectedCatalogBean>>() {
                    override fun onSuccess(response: Response<BaseResponseWrapper<LastSelectedCatalogBean>>) {
                        // Null data is still passed to remoteSuccess, but only non-null data is
                        // saved, and only this remote path passes the extra true flag.
                        response.body().data.apply {
                            listener.remoteSuccess(this)
                            if (this != null)
                                localModel.saveLastKnowledgeCatalog(uid, this, true)
                        }
                    }

                    override fun onError(response: Response<BaseResponseWrapper<LastSelectedCatalogBean>>) {
                        response.exception.apply {
                            // A ServerException reaches onFailedService unchanged; any other
                            // exception is converted by ExceptionHandle into the form onFailedApi
                            // takes.
                            when (this) {
                                is ServerException -> {
                                    listener.onFailedService(this)
                                }
                                else -> {
                                    listener.onFailedApi(ExceptionHandle.handleException(response.exception))
                                }
                            }
                        }
                    }

                })

    }


}
