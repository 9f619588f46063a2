/*
 * Relays each change notice of a wrapped RecyclerView adapter to the RefreshAdapter, keeping the
 * positions and counts it was given.
 */
package pulltorefresh.recycleview.observer

import androidx.recyclerview.widget.RecyclerView
import pulltorefresh.recycleview.adapter.RefreshAdapter

/**
 * Forwards the wrapped adapter's changes to the [RefreshAdapter]. The footers sit after the
 * wrapped items, so positions pass through unchanged.
 */
class RefreshAdapterDataObserver(private val refreshAdapter: RefreshAdapter) : RecyclerView.AdapterDataObserver() {

    /**
     * A whole-data change goes through the RefreshAdapter's own notifyDataChanged.
     */
    override fun onChanged() {
        refreshAdapter.notifyDataChanged()
    }

    override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
        refreshAdapter.notifyItemRangeChanged(positionStart, itemCount)
    }

    /**
     * The payload is passed on so a partial rebind can use it.
     */
    override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) {
        refreshAdapter.notifyItemRangeChanged(positionStart, itemCount, payload)
    }

    override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
        refreshAdapter.notifyItemRangeInserted(positionStart, itemCount)
    }

    override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
        refreshAdapter.notifyItemRangeRemoved(positionStart, itemCount)
    }

    /**
     * Only the from and to positions are relayed; itemCount is not passed on.
     */
    override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
        refreshAdapter.notifyItemMoved(fromPosition, toPosition)
    }
}
