/*
 * Wraps an inner adapter and appends footer views after its items. Positions past the inner count
 * index into the footer list, and each footer gets a negative view type that onCreateViewHolder
 * uses to find it again. One footer can be marked as the refresh footer, and notifyDataChanged
 * shows it only while the inner adapter has items. On a grid, footers are stretched across the
 * full row.
 */
package pulltorefresh.recycleview.adapter

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import pulltorefresh.recycleview.layoutmanager.PtrGridLayoutManager

class RefreshAdapter(var adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Footer types are this value minus a running counter, giving -1, -2, -3 and so on, and any
     * type at or below it is treated as a footer.
     */
    private val TYPE_FOOTER = -1

    private val footerViews = ArrayList<FooterViewItem>()

    /**
     * This counter is only ever incremented, so a footer added after removals still gets a type
     * that no earlier footer used.
     */
    private var footerViewTotal: Int = 0

    private var refreshFooterView: View? = null

    fun addRefreshFooterView(view: View) {
        val index = footerViews.indexOfFirst { it.view == view }
        // The view is appended after the existing footers only if it is not already present, but
        // it becomes the refresh footer either way.
        if (index < 0) addFooterView(view, getFooterViewCount())
        refreshFooterView = view
    }

    fun removeRefreshFooterView(view: View) {
        val index = footerViews.indexOfFirst { it.view == view }
        if (-1 < index) removeFooterView(index)
        refreshFooterView = null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val adapter = this.adapter
        if (TYPE_FOOTER >= viewType) {
            return BaseViewHolder(footerViews.firstOrNull {
                it.viewType == viewType
            }?.view!!)
        } else if (adapter != null) {
            return adapter.onCreateViewHolder(parent, viewType)
        } else {
            throw NullPointerException("adapter is null!")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (!isFooterItem(position)) {
            // Footer holders are not bound, so their view is shown as given.
            adapter?.onBindViewHolder(holder, position)
        }
    }

    override fun getItemViewType(position: Int): Int {
        if (isFooterItem(position)) {
            // Example: 10 inner items and 2 footers give itemCount 12, so position 11 maps to
            // index 2 - (12 - 11) = 1, the last footer.
            return footerViews[getFooterViewCount() - (itemCount - position)].viewType
        } else {
            return adapter?.getItemViewType(position) ?: 0
        }
    }

    fun getFooterViewCount(): Int {
        return footerViews.size
    }

    private fun addFooterView(view: View, position: Int) {
        footerViews.add(position, FooterViewItem(TYPE_FOOTER - footerViewTotal++, view))
        // The adapter position is the inner item count plus the footer index.
        notifyItemInserted((adapter?.itemCount ?: 0) + position)
    }

    fun removeFooterView(position: Int) {
        if (-1 < position && position < footerViews.size) {
            footerViews.removeAt(position)
            notifyItemRemoved((adapter?.itemCount ?: 0) + position)
        }
    }

    private fun isFooterItem(position: Int): Boolean {
        return footerViews.isNotEmpty() && position >= itemCount - footerViews.size
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        val layoutManager = recyclerView.layoutManager
        if (layoutManager is GridLayoutManager) {
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // Footers span every column. Other items get their span from
                    // PtrGridLayoutManager when the grid is one, and 1 otherwise. This replaces
                    // any span lookup already set.
                    return if (isFooterItem(position)) layoutManager.spanCount else {
                        if (layoutManager is PtrGridLayoutManager) layoutManager.getSpanCount(position) else 1
                    }
                }
            }
        }
    }

    override fun getItemCount(): Int {
        val count = adapter?.itemCount ?: 0
        if (footerViews.isNotEmpty()) {
            return count + footerViews.size
        }
        return count
    }

    class FooterViewItem(val viewType: Int, val view: View) {}

    class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    fun notifyDataChanged() {
        var count = adapter?.itemCount ?: 0
        /**
         * INVISIBLE hides the refresh footer but keeps its slot in the list.
         */
        if (count <= 0) refreshFooterView?.visibility = View.INVISIBLE else refreshFooterView?.visibility = View.VISIBLE
        notifyDataSetChanged()
    }
}
