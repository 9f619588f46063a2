package com.lorvavik.phone.person_center.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row holder of the person-center list adapters; rows find their views by id.
 */
public class ViewHolder extends RecyclerView.ViewHolder {

    public ViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id) {
        return (V) itemView.findViewById(id);
    }
}
