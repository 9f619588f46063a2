/*
 * Binds a list of RecommendDataBean items into rows that show a reason icon, a type icon, the name
 * and a select-state label. The adapter keeps its own copy of the selected Resource list, which
 * changeSelected refreshes. Each bind compares the item's resId against that copy, or for packages
 * the resId of each contained resource, to set the label's selected state and text. Taps on the
 * label and on the row go to lambdas installed by the two setters, and these do nothing by
 * default.
 */
package com.lorvavik.phone.prepare_lessons.homepage.lessons.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvavik.commonbusiness.listeners.onBlockClick
import com.lorvavik.phone.commons.resource.beans.Resource
import com.lorvavik.prepare.R
import com.lorvavik.prepare.beans.RecommendDataBean
import com.lorvavik.prepare.beans.ResourceBean

class ResourceAdapter(var data: ArrayList<RecommendDataBean>) :
    RecyclerView.Adapter<ResourceAdapter.ViewHolder>() {
    private var itemClickListener: (RecommendDataBean) -> Unit = {}
    private var itemAddListener: (RecommendDataBean) -> Unit = {}
    /**
     * Matched against items by resId only, and replaced as a whole by changeSelected.
     */
    private val selectedReleaseData = ArrayList<Resource>()

    fun setItemClickListener(l: (RecommendDataBean) -> Unit) {
        itemClickListener = l
    }

    fun setItemAddListener(l: (RecommendDataBean) -> Unit) {
        itemAddListener = l
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var data: RecommendDataBean? = null
        var recommendReasonIcon = itemView.findViewById<ImageView>(R.id.recommendReasonIcon)
        var recommendReason = itemView.findViewById<TextView>(R.id.recommendReason)
        var selectState = itemView.findViewById<TextView>(R.id.selectState)
        var resourceIcon = itemView.findViewById<View>(R.id.resourceIcon)
        var resourceName = itemView.findViewById<TextView>(R.id.resourceName)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_prepare_recommned_item, parent, false)
        val holder = ViewHolder(itemView)
        // Listeners are attached once per holder and read holder.data, which onBindViewHolder
        // sets, so each tap reports the item last bound to that row.
        holder.selectState.setOnClickListener {
            itemAddListener.invoke(holder.data!!)
        }
        holder.itemView.onBlockClick {
            itemClickListener.invoke(holder.data!!)
        }
        return holder
    }

    /**
     * 同步已做选择
     */
    fun changeSelected(data: ArrayList<Resource>) {
        // Copies the entries instead of keeping the caller's list, then redraws every row, because
        // any row's label may change.
        selectedReleaseData.clear()
        selectedReleaseData.addAll(data)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return data.size
    }

    fun getItemData(position: Int): RecommendDataBean {
        return data[position]
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val itemData = getItemData(position)
        holder.data = itemData
        holder.recommendReason.text = itemData.recommendName
        holder.recommendReasonIcon.setImageResource(getRecommenReasonIcon(itemData))
        holder.resourceIcon.setBackgroundResource(getResourceIcon(itemData.recommendType))
        holder.resourceName.text = itemData.name

        // type 3 is a resource package
        holder.selectState.isSelected = if (itemData.recommendType == 3)
            packageHasSelected(itemData.resources)
        else
            selectedReleaseData.any {
                it.resId == itemData.resId
            }
        // Counts matching pairs of package resource and selected resource, for packages only. With
        // 3 resources of which 2 are selected this gives 2, and a resId repeated in the selection
        // counts each time it appears.
        val selectPair = 0.let {
            var select = 0
            if (itemData.recommendType == 3) {
                for (i in itemData.resources!!.indices) {
                    for (j in selectedReleaseData.indices) {
                        if (itemData.resources!![i].resId == selectedReleaseData[j].resId) select++
                    }
                }
            }
            select
        }

        // A partly selected package, such as 2 of 3, shows the count through
        // prepare_lessons_released_num. A package whose count equals its size, and every
        // non-package item, shows the released or add-to-release text chosen by isSelected.
        val text = if (selectPair != 0) {
            val count = selectPair == itemData.resources?.size
            if (!count) String.format(
                holder.selectState.context.getString(R.string.prepare_lessons_released_num),
                selectPair
            ) else
                holder.selectState.context.getString(
                    if (holder.selectState.isSelected) R.string.prepare_lessons_released
                    else R.string.prepare_lessons_add_to_release
                )
        } else holder.selectState.context.getString(
            if (holder.selectState.isSelected) R.string.prepare_lessons_released
            else R.string.prepare_lessons_add_to_release
        )
        holder.selectState.text = text
    }

    /**
     * isMine is checked first, so an item that is both mine and a favorite gets the mine icon.
     */
    private fun getRecommenReasonIcon(bean: RecommendDataBean): Int {
        return when {
            bean.isMine -> R.drawable.prepare_recommend_reason_mine_icon
            bean.isFavorite -> R.drawable.prepare_recommend_reason_fav_icon
            else -> R.drawable.prepare_recommend_reason_okay_icon
        }
    }

    /**
     * True when at least one selected resource shares a resId with the package; a null or empty
     * package, or an empty selection, gives false.
     */
    private fun packageHasSelected(arrayList: ArrayList<ResourceBean>?): Boolean {
        if (arrayList.isNullOrEmpty()) return false
        if (selectedReleaseData.isEmpty()) return false
        return selectedReleaseData.find { resource ->
            arrayList.find { it.resId == resource.resId } != null
        } != null
    }

    /**
     * Only types 2 and 3 get their own icons; every other value uses the course icon.
     */
    private fun getResourceIcon(recommendType: Int): Int {
        return when (recommendType) {
            2 -> R.drawable.prepare_resource_exercise
            3 -> R.drawable.prepare_resource_package
            else -> R.drawable.prepare_resource_course
        }
    }
}
