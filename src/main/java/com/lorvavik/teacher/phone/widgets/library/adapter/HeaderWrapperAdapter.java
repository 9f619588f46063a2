/*
 * Positions run headers first, then the wrapped adapter's items, then footers, and every position
 * method splits on those three counts. Header and footer views are kept as given and become the
 * holders' item views. Their view type encodes the list index, so onCreateViewHolder can find the
 * view again. A HeaderAdapterDataObserve is registered on the wrapped adapter at construction.
 * Item clicks report both the position inside the wrapped adapter and the one in this adapter.
 */
package com.lorvavik.teacher.phone.widgets.library.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps an adapter with header rows before its items and footer rows after them. Header and
 * footer view types count down from HEADER_TYPE and FOOTER_TYPE, below any type the wrapped
 * adapter uses.
 */
public class HeaderWrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * HEADER_TYPE is -1073741824 and FOOTER_TYPE is -536870912, so the header and footer ranges
     * stay apart until there are 536870912 footers. The wrapped adapter's own types must stay out
     * of both ranges.
     */
    private static final int HEADER_TYPE = Integer.MIN_VALUE / 2;
    private static final int FOOTER_TYPE = Integer.MIN_VALUE / 4;

    protected final RecyclerView.Adapter adapter;
    private final List<View> headerViews = new ArrayList<>();
    private final List<View> footerViews = new ArrayList<>();
    private BaseViewAdapter.OnItemClickListener onItemClickListener;

    public HeaderWrapperAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(new HeaderAdapterDataObserve(this));
        }
    }

    public void addHeaderView(View header) {
        headerViews.add(header);
        // Headers come first, so the new last header's adapter position equals its index in the
        // list.
        notifyItemInserted(headerViews.size() - 1);
    }

    public void removeHeaderView(View header) {
        removeHeaderView(headerViews.indexOf(header));
    }

    public void removeHeaderView(int index) {
        if (0 <= index && index < headerViews.size()) {
            headerViews.remove(index);
            notifyItemRemoved(index);
        }
    }

    public View getHeaderView(int index) {
        return 0 <= index && index < headerViews.size() ? headerViews.get(index) : null;
    }

    public void addFooterView(View footer) {
        footerViews.add(footer);
        // Computed after the add, so getItemCount() - 1 is the new footer's position.
        notifyItemInserted(getItemCount() - 1);
    }

    public void removeFooterView(View footer) {
        removeFooterView(footerViews.indexOf(footer));
    }

    public void removeFooterView(int index) {
        if (0 <= index && index < footerViews.size()) {
            footerViews.remove(index);
            // Turns the footer index into an adapter position: with 2 headers and 5 items, footer
            // 1 sits at 2 + 5 + 1 = 8.
            notifyItemRemoved(getHeaderViewCount() + getInnerCount() + index);
        }
    }

    public int getHeaderViewCount() {
        return headerViews.size();
    }

    public int getFooterViewCount() {
        return footerViews.size();
    }

    public void setOnItemClickListener(BaseViewAdapter.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    private int getInnerCount() {
        return adapter != null ? adapter.getItemCount() : 0;
    }

    @Override
    public int getItemCount() {
        return getHeaderViewCount() + getInnerCount() + getFooterViewCount();
    }

    @Override
    public int getItemViewType(int position) {
        int headerCount = getHeaderViewCount();
        if (position < headerCount) {
            // With 2 headers and 3 items: position 1 gives HEADER_TYPE - 1, position 3 gives the
            // item type of inner position 1, and position 5 gives FOOTER_TYPE - 0.
            return HEADER_TYPE - position;
        }
        int innerPosition = position - headerCount;
        if (innerPosition < getInnerCount()) {
            return adapter.getItemViewType(innerPosition);
        }
        return FOOTER_TYPE - (innerPosition - getInnerCount());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Recovers the index as HEADER_TYPE - viewType; the range check passes only types of
        // current headers, and any type outside both ranges goes to the wrapped adapter.
        if (viewType <= HEADER_TYPE && viewType > HEADER_TYPE - headerViews.size()) {
            return new BaseViewHolder(headerViews.get(HEADER_TYPE - viewType));
        }
        if (viewType <= FOOTER_TYPE && viewType > FOOTER_TYPE - footerViews.size()) {
            return new BaseViewHolder(footerViews.get(FOOTER_TYPE - viewType));
        }
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int headerCount = getHeaderViewCount();
        int innerPosition = position - headerCount;
        // Headers and footers get no binding: their holder's view is the view that was added.
        if (innerPosition < 0 || innerPosition >= getInnerCount()) {
            return;
        }
        adapter.onBindViewHolder(holder, innerPosition);
        // Set after the wrapped adapter's bind, so it replaces any click listener that bind put on
        // the item view.
        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time rather than captured at bind, so it stays right
            // after inserts or removals. NO_POSITION means the row is being removed or the data is
            // waiting for layout.
            int adapterPosition = holder.getAdapterPosition();
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return;
            }
            if (onItemClick(v, holder.getItemViewType(), adapterPosition) && onItemClickListener != null) {
                // With 2 headers, a click on adapter position 4 reports 2 as the wrapped adapter's
                // position and 4 as the layout position.
                onItemClickListener.onItemClick(v, adapterPosition - getHeaderViewCount(), adapterPosition);
            }
        });
    }

    /**
     * Called on a click of an item row before the listener. Returning false keeps the click from
     * the listener.
     */
    protected boolean onItemClick(View v, int viewType, int position) {
        return true;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The lookup is installed only if a grid manager is already set at attach time, and it
        // replaces any lookup that grid had, so every item takes exactly one span.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            // Headers and footers span the whole row.
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int innerPosition = position - getHeaderViewCount();
                    // With a span count of 3, a header or footer gets 3 and every item gets 1.
                    return innerPosition < 0 || innerPosition >= getInnerCount() ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }
}
