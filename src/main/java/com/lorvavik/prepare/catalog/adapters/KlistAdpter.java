/*
 * Shows one text row per Kbean, with the selected state taken from each bean's isSelect flag, and
 * reports a tapped row's bean to the KClickListener. The adapter does not change selection itself;
 * the caller updates the beans and calls setData again.
 */
package com.lorvavik.prepare.catalog.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvavik.prepare.R;
import com.lorvavik.prepare.catalog.beans.Kbean;

import java.util.ArrayList;
import java.util.List;

/**
 * 教案目录树列表点击上方k学科条件的adapter
 */
public class KlistAdpter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    List<Kbean> datas = new ArrayList<>();
    Context context;
    KClickListener listener;

    public KlistAdpter(Context mContext) {
        context = mContext;
    }

    public void setData(List<Kbean> mData) {

        // Null or empty input is ignored and the previous list stays shown; otherwise the caller's
        // list is kept as it is, not copied.
        if (mData != null && mData.size() > 0) {
            datas = mData;
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(context).inflate(R.layout.item_k_list, parent, false);
        return new ItemHolder(root);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemHolder) {
            ItemHolder hol = (ItemHolder) holder;

            Kbean bean = datas.get(position);
            hol.tvContent.setText(bean.name);
            // The position is stored on the view so the single shared click handler can look up
            // the bean.
            hol.tvContent.setTag(position);
            // Selection is set on every bind, so recycled rows never keep another row's state.
            hol.tvContent.setSelected(datas.get(position).isSelect);
            hol.tvContent.setOnClickListener(this);
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }


    class ItemHolder extends RecyclerView.ViewHolder {

        TextView tvContent;

        public ItemHolder(View itemView) {
            super(itemView);
            tvContent = itemView.findViewById(R.id.tv_k_content);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_k_content) {
            Integer pos = (Integer) view.getTag();
            // With no listener set, taps are silently ignored.
            if (listener != null) {
                listener.onKClick(datas.get(pos));
            }
        }

    }


    public KClickListener getListener() {
        return listener;
    }

    public void setListener(KClickListener listener) {
        this.listener = listener;
    }

    public interface KClickListener {
        void onKClick(Kbean kbean);
    }
}
