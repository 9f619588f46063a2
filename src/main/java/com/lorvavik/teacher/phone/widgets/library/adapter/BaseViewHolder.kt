/*
 * An open RecyclerView holder with no extra members, for adapters to subclass.
 */
package com.lorvavik.teacher.phone.widgets.library.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

open class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
