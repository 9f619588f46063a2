/*
 * Pauses the loader while an AbsListView flings and resumes it when the list comes to rest, using
 * the list's scroll listener.
 */
package com.lorvavik.image.library.strategy

import android.widget.AbsListView

import com.lorvavik.image.library.ILoader

class ListViewLoadStrategy : IListLoadStrategy<AbsListView> {

    override fun attach(listView: AbsListView, loader: ILoader) {
        // AbsListView keeps a single scroll listener, so this replaces any listener already set on
        // the list.
        listView.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
                // SCROLL_STATE_TOUCH_SCROLL matches neither branch, so a slow finger drag leaves
                // the loader in whatever state it was already in.
                when (scrollState) {
                    AbsListView.OnScrollListener.SCROLL_STATE_FLING -> loader.pause()
                    AbsListView.OnScrollListener.SCROLL_STATE_IDLE -> loader.resume()
                }
            }

            override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {

            }
        })
    }

}
