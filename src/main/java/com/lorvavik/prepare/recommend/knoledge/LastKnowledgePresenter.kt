/*
 * Reads the current account's uid and token, asks the model for the last selected catalog and
 * forwards results and errors to the view. Local and remote successes both reach view.onSuccess,
 * with a null local result skipped. Both error kinds become a code and message for view.onFailed,
 * and catalog changes are only saved locally.
 */
package com.lorvavik.prepare.recommend.knoledge

import com.lorvavik.phone.commons.account.AccountManger
import com.lorvavik.phone.commons.net.callback.ModelListener
import com.lorvavik.phone.commons.net.exception.ApiException
import com.lorvavik.phone.commons.net.exception.ServerException
import com.lorvavik.prepare.beans.LastSelectedCatalogBean

class LastKnowledgePresenter(var view: LastKnowledgeContract.ILastKnowledgeView,
                             moduleType: Int = 1) : LastKnowledgeContract.ILastKnowledgePresenter {
    /**
     * moduleType defaults to 1 and selects the model's local store.
     */
    private var model: LastKnowledgeModel = LastKnowledgeModel(moduleType)
    override fun loadKnowledge() {
        AccountManger.getToken().also { token ->
            AccountManger.getUid().also { uid ->
                if (uid == null || token == null) {
                    view.tokenInvalid()
                    return
                }
                model.loadKnowledge(view.getOkayTag(), uid, token, object : ModelListener<LastSelectedCatalogBean> {
                    override fun localSuccess(data: LastSelectedCatalogBean?) {
                        // A null local result means nothing stored, so the view is left alone; a
                        // null remote result is still passed on.
                        data?.apply { view.onSuccess(this) }
                    }

                    override fun remoteSuccess(data: LastSelectedCatalogBean?) {
                        view.onSuccess(data)
                    }

                    override fun onFailedApi(apiException: ApiException) {
                        view.onFailed(apiException.code, apiException.message.toString())
                    }

                    override fun onFailedService(serverException: ServerException) {
                        view.onFailed(serverException.code, serverException.message.toString())
                    }

                })
            }
        }
    }

    override fun onDirectoryChange(systemCatalog: LastSelectedCatalogBean) {
        // With no uid the change is dropped.
        AccountManger.getUid()?.apply {
            model.saveLocalSelectedKnowledge(this, systemCatalog)
        }
    }

}
