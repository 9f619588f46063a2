/*
 * Binds a list of ResourceBean items into rows with a checkbox image, a name and a type icon, and
 * forwards row taps and checkbox taps to one registered listener. Data enters only through
 * notifyData, which replaces the whole list and redraws it. Each bind stores its bean on the
 * holder, so the click handlers set once in onCreateViewHolder report whatever bean the recycled
 * row currently shows. The checkbox state is read from MSelectedResources on every bind, so it
 * reflects the shared selection only as of the last bind.
 */
package com.lorvavik.prepare.magicmirror.detail

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lorvavik.phone.commons.resource.ResourceUtil
import com.lorvavik.prepare.R
import com.lorvavik.prepare.beans.ResourceBean
import com.lorvavik.prepare.magicmirror.dat.MSelectedResources

class PackageDetailAdapter : RecyclerView.Adapter<PackageDetailAdapter.LessonDetailViewHolder>() {
    private var listData: ArrayList<ResourceBean> = arrayListOf()
    private var clickListener: OnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LessonDetailViewHolder {
        val view = LayoutInflater.from(parent.context).
            inflate(R.layout.layout_list_magic_mirror_detail_item, parent, false)
        val holder = LessonDetailViewHolder(view)
        // resourceBean stays null until the holder's first bind, so a tap before then is ignored.
        holder.itemView.setOnClickListener { clickedView ->
            holder.resourceBean?.let { clickListener?.onItemClick(clickedView, it) }
        }
        holder.checkBox.setOnClickListener { clickedView ->
            holder.resourceBean?.let {
                // The position comes from indexOf, which matches by equals and returns the first
                // match, or -1 when the bean is no longer in the list.
                clickListener?.onChangeCheck(clickedView, it, listData.indexOf(it))
            }
        }
        return holder
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    fun notifyData(newData: List<ResourceBean>?) {
        // A null argument keeps the current list and display unchanged, while an empty list clears
        // every row.
        if (newData != null) {
            listData.clear()
            listData.addAll(newData)
            notifyDataSetChanged()
        }
    }

    private fun getData(position: Int): ResourceBean {
        return listData[position]
    }

    fun getData(): ArrayList<ResourceBean> {
        return listData
    }

    fun addItemClickListener(listener: OnItemClickListener) {
        clickListener = listener
    }

    override fun onBindViewHolder(holder: LessonDetailViewHolder, position: Int) {
        val data = getData(position)
        // A missing resId is looked up as 0.
        holder.checkBox.isSelected = MSelectedResources.selected(
            (data.resId ?: "0").toLong()
        )
        holder.name.text = data.name
        holder.resTypeIcon.setImageResource(
            ResourceUtil.getResourceTypeIcon(data.fileType?:"-1")
        )
        holder.resourceBean = data
    }

    class LessonDetailViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var checkBox: ImageView = view.findViewById(R.id.checkboxImage)
        var name: TextView = view.findViewById(R.id.name)
        var resTypeIcon: ImageView = view.findViewById(R.id.resTypeIcon)
        var resourceBean: ResourceBean? = null
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, resourceBean: ResourceBean)
        fun onChangeCheck(view: View, resourceBean: ResourceBean, position: Int)
    }
}
