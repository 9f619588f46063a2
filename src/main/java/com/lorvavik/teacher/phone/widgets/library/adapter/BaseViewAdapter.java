package com.lorvavik.teacher.phone.widgets.library.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a list of items. Subclasses create and bind the holders; swapItems replaces the
 * list without notifying.
 */
public abstract class BaseViewAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    protected final Context context;
    private final LayoutInflater layoutInflater;
    private final List<T> items = new ArrayList<>();

    public BaseViewAdapter(Context context, List<T> items) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        if (items != null) {
            this.items.addAll(items);
        }
    }

    protected View inflateView(ViewGroup parent, @LayoutRes int layout) {
        return layoutInflater.inflate(layout, parent, false);
    }

    /**
     * Null when the position is outside the list.
     */
    public T getItem(int position) {
        return 0 <= position && position < items.size() ? items.get(position) : null;
    }

    public List<T> getItems() {
        return items;
    }

    public int getItemsCount() {
        return items.size();
    }

    public void swapItems(List<T> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
    }

    public void addItemNotify(T item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    /**
     * Replaces the equal item in place; nothing happens when the list has none.
     */
    public void updateItemNotify(T item) {
        int index = items.indexOf(item);
        if (index >= 0) {
            items.set(index, item);
            notifyItemChanged(index);
        }
    }

    public void removeNotify(T item) {
        int index = items.indexOf(item);
        if (index >= 0) {
            items.remove(index);
            notifyItemRemoved(index);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnItemClickListener {
        /**
         * @param view             the clicked row
         * @param itemViewPosition position in the wrapped adapter
         * @param layoutPosition   position in the adapter that was clicked
         */
        void onItemClick(View view, int itemViewPosition, int layoutPosition);
    }
}
