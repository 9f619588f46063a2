/*
 * Keeps its own copy of the items, builds each row from the layout the subclass names and lets the
 * subclass fill it. upDataList swaps the whole list and loadMore appends to it; both redraw every
 * row. Each bound row gets a click handler that reports the row's holder, its item and its current
 * position.
 */
package com.lorvavik.phone.person_center.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter shared by ClassAdapter and ShareAdapter: one row layout, the list replaced by
 * upDataList or extended by loadMore, and a click on a row reported with its item.
 */
abstract class ListAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
    protected final Context context;
    /**
     * Owned by the adapter. Items are copied in, so later changes to the caller's list do not show
     * here.
     */
    private final List<T> list = new ArrayList<>();
    private OnItemClickListener<T> onItemClickListener;

    ListAdapter(Context context) {
        this.context = context;
    }

    protected abstract int getLayoutId();

    protected abstract void bind(ViewHolder holder, T data);

    public void setOnItemClickListener(OnItemClickListener<T> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * An empty list clears the rows; a null list throws when addAll is called.
     */
    public void upDataList(List<T> items) {
        list.clear();
        list.addAll(items);
        notifyDataSetChanged();
    }

    public void loadMore(List<T> items) {
        list.addAll(items);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(getLayoutId(), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // The item is captured at bind time, but the position is read when the click happens; it
        // can be RecyclerView.NO_POSITION (-1) if the row is being removed.
        final T data = list.get(position);
        bind(holder, data);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is looked up at click time, so one set after binding still receives
                // clicks; with none set, clicks are ignored.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(holder, data, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
