/*
 * Presenter that drives MagicMirrorSubModel for the first and following pages and forwards results
 * to the attached view. The page counter moves only when a page succeeds, so a failed next-page
 * load can be retried for the same page.
 */
package com.lorvavik.prepare.magicmirror

import com.lorvavik.phone.commons.net.HttpClient

class MagicMirrorSubP  {

    var view: MagicMirrorSubView? = null
    val model = MagicMirrorSubModel()
    /**
     * Page numbers start at 1; a successful first-page load resets this counter.
     */
    private var currentPage = 1

    fun loadFirstPage(kid: Long, tab: Int, systemID: Long) {
        model.loadResource(kid, tab, systemID, 1, { list, hasMore ->
            currentPage = 1
            view?.onFirstPageLoaded(list, hasMore)
        }, { code, msg ->
            view?.onFirstPageError(code, msg)
        })
    }

    fun loadNextPage(kid: Long, tab: Int, systemID: Long) {
        // The page to request is computed now, but currentPage is updated only in the success
        // callback.
        val nextPage = currentPage + 1
        model.loadResource(kid, tab, systemID, nextPage, { list, hasMore ->
            currentPage = nextPage
            view?.onNextPageLoaded(list, hasMore)
        }, { code, msg ->
            view?.onNextPageError(code, msg)
        })
    }

    fun destroy() {
        // Clearing the view first means callbacks that still arrive are dropped by the safe calls.
        view = null
        HttpClient.cancel(model.cancelTag)
    }

}
