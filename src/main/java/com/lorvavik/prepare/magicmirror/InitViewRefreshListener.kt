package com.lorvavik.prepare.magicmirror

import com.lorvavik.prepare.R
import pulltorefresh.BasePullToRefresh
import pulltorefresh.recycleview.PullToRefreshRecycleView

/**
 * Pull-down on a resource page reloads its first page; without a catalog or tab the refresh ends
 * as failed and the page stays as it is.
 */
internal class InitViewRefreshListener(private val fragment: MagicMirrorSubFragment) : BasePullToRefresh.RefreshListener {
    override fun reFresh() {
        val tabID = fragment.tabID
        if (fragment.kEmpty() || tabID == null) {
            fragment.view?.findViewById<PullToRefreshRecycleView>(R.id.recyclerView)?.onRefreshDone(false)
            return
        }
        fragment.p?.loadFirstPage(fragment.getKLastID()!!, tabID, fragment.getKSystemID()!!)
    }
}
