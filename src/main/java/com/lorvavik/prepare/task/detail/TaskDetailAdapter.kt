/*
 * Shows a list of resources as rows with a type icon, a name, a submission line and a report link,
 * and picks exercise or resource wording for each item. Click handlers are attached once per view
 * holder when it is created. They read the item that binding last stored on that holder, so one
 * handler serves whichever row the holder shows. Callers register one click callback and one
 * report callback, and each registration replaces the one before.
 */
package com.lorvavik.prepare.task.detail

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lorvavik.commonbusiness.listeners.onBlockClick
import com.lorvavik.phone.commons.resource.ResourceUtil
import com.lorvavik.prepare.R
import com.lorvavik.prepare.task.bean.ResBean

/**
 * Giving resList a new value does not redraw any rows, because the adapter makes no notify call of
 * its own.
 */
class TaskDetailAdapter(var resList: List<ResBean>) : RecyclerView.Adapter<TaskDetailAdapter.TaskViewHolder>() {

    /**
     * Both callbacks start as no-ops, so a tap before any registration does nothing.
     */
    private var itemClickListener: (ResBean) -> Unit = { _ -> }
    private var itemReportListener: (ResBean) -> Unit = { _ -> }

    /**
     * Stores only the latest callback, so an earlier one is dropped rather than chained.
     */
    fun addItemClickListener(clickListener: (ResBean) -> Unit) {
        itemClickListener = clickListener
    }

    fun addItemReportListener(clickListener: (ResBean) -> Unit) {
        itemReportListener = clickListener
    }

    class TaskViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Filled in by onBindViewHolder; the click handlers use data!!, so a tap on a holder that
         * has not been bound yet would throw.
         */
        var data: ResBean? = null
        var resTypeIcon: ImageView = itemView.findViewById(R.id.resTypeIcon)
        var resourceName: TextView = itemView.findViewById(R.id.resourceName)
        var submitReport: TextView = itemView.findViewById(R.id.submitReport)
        var openReport: TextView = itemView.findViewById(R.id.openReport)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TaskViewHolder {
        return TaskViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_task_detail_res_item, parent, false)
        ).apply {
            // Attached here rather than in onBindViewHolder so a recycled holder keeps a single
            // listener, which reads data at tap time.
            openReport.onBlockClick {
                itemReportListener(data!!)
            }
            itemView.onBlockClick {
                itemClickListener(data!!)
            }
        }
    }

    override fun getItemCount(): Int {
        return resList.size
    }

    private fun getItemData(index: Int): ResBean {
        return resList[index]
    }

    override fun onBindViewHolder(holder: TaskViewHolder, position: Int) {
        val itemData = getItemData(position)
        holder.data = itemData
        // fileType must not be null, because the !! throws before the icon lookup.
        holder.resTypeIcon.setImageResource(ResourceUtil.getResourceSuffixesIcon(itemData.fileType!!))
        holder.resourceName.text = itemData.resName
        holder.itemView.context.resources.let {
            // Both branches pass submitCount and then studentCount as format arguments, so the two
            // strings must take them in that order.
            if (ResourceUtil.isExercise(itemData.resType, itemData.fileType)) {
                holder.submitReport.text =
                    it.getString(R.string.task_resource_exercise_submit, itemData.submitCount, itemData.studentCount)
                holder.openReport.text = it.getString(R.string.task_open_exercise_report)
            } else {
                holder.submitReport.text =
                    it.getString(R.string.task_resource_submit, itemData.submitCount, itemData.studentCount)
                holder.openReport.text = it.getString(R.string.task_open_resource_submit)
            }
        }
    }

}
