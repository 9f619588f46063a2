/*
 * Presenter for the tab's last-used U and K selections. loadUK chains two loads: it fetches U,
 * then K only if U succeeded, and delivers both together. A failure at either step goes to
 * onUKError. The report methods pass a selection straight to the model.
 */
package com.lorvavik.prepare.magicmirror

import com.lorvavik.phone.commons.net.HttpClient
import com.lorvavik.prepare.beans.LastSelectedCatalogBean
import com.lorvavik.prepare.magicmirror.bean.MirrorLastUResp

class MagicMirrorTabP {

    var view: MagicMirrorTabView? = null
    private val model = MagicMirrorTabModel()
    fun loadUK() {
        loadLastU({ u ->
            loadLastK({ k ->
                view?.onUKLoaded(u, k)
            }, { code, msg ->
                view?.onUKError(code, msg)
            })
        }, { code, msg ->
            view?.onUKError(code, msg)
        })
    }

    fun reportLastU(bean: MirrorLastUResp.MirrorLastUBean) {
        model.reportLastU(bean)
    }

    fun loadLastU(
        success: (bean: MirrorLastUResp.MirrorLastUBean?) -> Unit,
        failed: (errorCode: Int?, errorMsg: String?) -> Unit
    ) {
        model.getLastU(success, failed)
    }

    fun reportLastK(bean: LastSelectedCatalogBean) {
        model.reportLastK(bean)
    }

    /**
     * A null stored K is treated as never chosen, and the observatory K is fetched in its place.
     * That fallback's result, which may itself be null, or its error, is passed through unchanged.
     */
    fun loadLastK(
        success: (bean: LastSelectedCatalogBean?) -> Unit,
        failed: (errorCode: Int?, errorMsg: String?) -> Unit
    ) {
        model.getLastK({ lastKBean ->
            if (lastKBean == null) {
                //说明从来没选过，那么使用观察现场的K
                model.getObservatoryK({ ok ->
                    success.invoke(ok)
                }, { code, msg ->
                    failed.invoke(code, msg)
                })
            } else {
                success.invoke(lastKBean)
            }
        }, { code, msg -> failed.invoke(code, msg) })
    }

    fun destroy() {
        view = null
        // Cancels any pending model requests by the model's tag after detaching the view.
        HttpClient.cancel(model.httpTag)
    }
}
