package com.lorvavik.phone.person_center.adapter;

/**
 * Click on one row of a person-center list: the row's holder, its item and its position.
 */
public interface OnItemClickListener<T> {
    void onItemClick(ViewHolder viewHolder, T data, int position);
}
