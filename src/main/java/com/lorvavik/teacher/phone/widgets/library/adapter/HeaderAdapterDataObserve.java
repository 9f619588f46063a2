/*
 * Forwards change notifications from the wrapped adapter to the HeaderWrapperAdapter. Each
 * position is shifted by the current header count, because header rows come before the wrapped
 * items.
 */
package com.lorvavik.teacher.phone.widgets.library.adapter;

import androidx.recyclerview.widget.RecyclerView;

public class HeaderAdapterDataObserve extends RecyclerView.AdapterDataObserver {

    private HeaderWrapperAdapter wrapperAdapter;

    public HeaderAdapterDataObserve(HeaderWrapperAdapter wrapperAdapter) {
        this.wrapperAdapter = wrapperAdapter;
    }

    @Override
    public void onChanged() {
        // A full refresh carries no positions, so no offset is needed.
        wrapperAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        // Example: with 2 headers, inserting 3 items at wrapped position 0 notifies wrapper
        // positions 2 to 4.
        wrapperAdapter.notifyItemRangeInserted(wrapperAdapter.getHeaderViewCount() + positionStart, itemCount);
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        wrapperAdapter.notifyItemRangeChanged(wrapperAdapter.getHeaderViewCount() + positionStart, itemCount);
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
        wrapperAdapter.notifyItemRangeChanged(wrapperAdapter.getHeaderViewCount() + positionStart, itemCount,
            payload);
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        wrapperAdapter.notifyItemRangeRemoved(wrapperAdapter.getHeaderViewCount() + positionStart, itemCount);
    }

    @Override
    public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        // Both ends of the move get the same header offset, and the wrapper is told of a
        // single-item move.
        wrapperAdapter.notifyItemMoved(wrapperAdapter.getHeaderViewCount() + fromPosition,
            wrapperAdapter.getHeaderViewCount() + toPosition);
    }
}
