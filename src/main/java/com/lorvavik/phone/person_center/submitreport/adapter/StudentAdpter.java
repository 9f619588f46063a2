/*
 * Lists student names, one TextView row per ReportInfo.StudentInfo. setData replaces the list by
 * reference and refreshes all rows. Each row's TextView carries its position as a tag and sends
 * clicks to this adapter's onClick.
 */
package com.lorvavik.phone.person_center.submitreport.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvavik.phone.person_center.R;
import com.lorvavik.phone.person_center.submitreport.bean.ReportInfo;

import java.util.ArrayList;
import java.util.List;

public class StudentAdpter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    List<ReportInfo.StudentInfo> datas = new ArrayList<>();
    Context context;


    public StudentAdpter(Context context) {
        this.context = context;
    }

    /**
     * A null list is ignored and the current rows stay.
     */
    public void setData(List<ReportInfo.StudentInfo> datas) {
        if (datas != null) {
            this.datas = datas;
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // All rows share one layout, so viewType is not read.
        View view = LayoutInflater.from(context).inflate(R.layout.item_student, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof ItemHolder) {
            ItemHolder holder = (ItemHolder) viewHolder;
            // The tag lets the single shared onClick find which row was tapped.
            holder.tvContent.setTag(position);
            holder.tvContent.setOnClickListener(this);
            String name = datas.get(position).getName();
            // A null name clears the row, so no text from a recycled holder remains.
            if (name != null) {
                holder.tvContent.setText(name);
            } else {
                holder.tvContent.setText("");
            }
        }
    }


    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public void onClick(View view) {
        // The id check is needed because this one adapter instance is the click listener for every
        // row.
        if (R.id.tvStu == view.getId()) {
            int postiion = (int) view.getTag();

        }

    }

    class ItemHolder extends RecyclerView.ViewHolder {
        TextView tvContent;

        public ItemHolder(View view) {
            super(view);
            tvContent = view.findViewById(R.id.tvStu);
        }
    }


}
