/*
 * Binds a list of task records to the rows of a RecyclerView, inflating one item layout per task.
 * onCreateViewHolder attaches one click handler per holder, and that handler forwards whichever
 * task the holder was last bound to, so the listener set through addItemClickListener gets current
 * data after recycling. onBindViewHolder fills the title, state badge, optional end time, target
 * type, publish time and resource count. It also caches each task's formatted publish date on the
 * bean itself. The cached date is compared with the previous row's date to decide whether a date
 * header shows, so binding writes into listData as well as reading it.
 */
package com.lorvavik.prepare.task.history

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.lorvavik.commonbusiness.listeners.onBlockClick
import com.lorvavik.phone.commons.utils.DateUtils
import com.lorvavik.prepare.R
import com.lorvavik.prepare.task.bean.TaskBean

/**
 * listData is read directly by position, and each row's header depends on the item before it, so
 * changing one entry can also change the header of the row that follows.
 */
class TaskAdapter(var listData: ArrayList<TaskBean>) :
    RecyclerView.Adapter<TaskAdapter.ViewHolder>() {

    /**
     * Defaults to a no-op, so clicks before addItemClickListener is called do nothing.
     */
    private var itemClickListener: (TaskBean) -> Unit = {}

    fun addItemClickListener(clickListener: (TaskBean) -> Unit) {
        this.itemClickListener = clickListener
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var itemData: TaskBean? = null
        var layoutPublishDate: View = itemView.findViewById(R.id.layoutPublishDate)
        var publishDate: TextView = itemView.findViewById(R.id.publishDate)
        var taskState: TextView = itemView.findViewById(R.id.taskState)
        var endTime: TextView = itemView.findViewById(R.id.endTime)
        var title: TextView = itemView.findViewById(R.id.title)
        var targetType: TextView = itemView.findViewById(R.id.targetType)
        var targetList: TextView = itemView.findViewById(R.id.targetList)
        var publishTime: TextView = itemView.findViewById(R.id.publishTime)
        var resourceCount: TextView = itemView.findViewById(R.id.resourceCount)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.layout_task_item, parent, false)
        val holder = ViewHolder(view)
        // Registered once per holder rather than on every bind; it reads holder.itemData, which
        // onBindViewHolder sets, so the reported task is the one the row currently shows.
        holder.itemView.onBlockClick { itemClickListener(holder.itemData!!) }
        return holder
    }

    private fun getItemData(position: Int): TaskBean {
        return listData[position]
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val itemData = getItemData(position)
        holder.itemData = itemData
        holder.title.text = itemData.name
        // Must run before isSameTimeFormat below, which compares this bean's cached label; the
        // label is computed once per bean and reused on later binds.
        if (itemData.publishTimeFormat == null) {
            itemData.publishTimeFormat = DateUtils.timeWeek(itemData.publishTime)
        }
        // The date header appears only above the first item of a run with the same formatted date.
        // For example, three tasks on one day show a single header above the first. If the
        // previous item was never bound, its format is computed before the comparison.
        if (isSameTimeFormat(position, itemData)) {
            holder.layoutPublishDate.visibility = View.GONE
        } else {
            holder.layoutPublishDate.visibility = View.VISIBLE
            holder.publishDate.text = itemData.publishTimeFormat
        }


        // 仅当结束时间晚于该基准时间时才显示结束时间
        val endTime: String? = if (itemData.endTimestamp > 1337595002000L) {
            // When the end timestamp does not pass the threshold the value is null, and
            // taskStateText then hides the end-time view.
            holder.endTime.context.getString(
                R.string.task_end_timestamp,
                DateUtils.times(itemData.endTimestamp, DateUtils.TimeType.all)
            )
        } else {
            null
        }
        // An expired task is shown as ended whatever its state value. Otherwise state 1, 2 and 3
        // pick the in-progress, ended and not-published styles, and any other value shows the
        // error text in the grey style.
        if (itemData.isExpired) {
            taskStateText(
                holder.taskState, holder.endTime,
                holder.taskState.context.getString(R.string.task_state_ended),
                endTime,
                R.drawable.arc_gary_bg,
                R.color.color_FF9E9E9E
            )
        } else {
            when (itemData.state) {
                1 -> {
                    taskStateText(
                        holder.taskState, holder.endTime,
                        holder.taskState.context.getString(R.string.task_state_progressing),
                        endTime,
                        R.drawable.arc_red_bg,
                        R.color.color_FFFA6D55
                    )
                }
                2 -> {
                    taskStateText(
                        holder.taskState, holder.endTime,
                        holder.taskState.context.getString(R.string.task_state_ended),
                        endTime,
                        R.drawable.arc_gary_bg,
                        R.color.color_FF9E9E9E
                    )
                }
                3 -> {
                    taskStateText(
                        holder.taskState, holder.endTime,
                        holder.taskState.context.getString(R.string.task_state_not_publish),
                        endTime,
                        R.drawable.arc_blue_bg,
                        R.color.color_0082FF
                    )
                }
                else -> {
                    taskStateText(
                        holder.taskState, holder.endTime,
                        holder.taskState.context.getString(R.string.task_state_error),
                        endTime,
                        R.drawable.arc_gary_bg,
                        R.color.color_FF9E9E9E
                    )
                }
            }
        }

        // Target type codes 0, 1 and 2 map to the class, student and group labels; any other code
        // reuses the task state error string.
        when (itemData.targetType) {
            0 -> {
                holder.targetType.setText(R.string.task_target_class)
            }
            1 -> {
                holder.targetType.setText(R.string.task_target_student)
            }
            2 -> {
                holder.targetType.setText(R.string.task_target_group)
            }
            else -> {
                holder.targetType.setText(R.string.task_state_error)
            }
        }
        holder.targetList.text = itemData.targetList

        val publishTime = holder.publishTime.context.getString(
            R.string.task_publish_times,
            DateUtils.times(itemData.publishTime, DateUtils.TimeType.hourMinute)
        )
        holder.publishTime.text = publishTime

        // Uses the publishTime view's context only to resolve the format string, which receives
        // the raw resource count as its single argument.
        holder.resourceCount.text = holder.publishTime.context.getString(
            R.string.task_resource_count,
            itemData.resourceCount
        )

    }


    /**
     * Applies one state style. The background resource goes on the state label, while the colour
     * goes on the end-time text, not the label. Visibility is set in both branches because holders
     * are recycled, so a row that hid its end time must show it again when rebound with one.
     */
    private fun taskStateText(
        state: TextView,
        endTime: TextView,
        stateText: String,
        endTimeText: String?,
        backgroundRes: Int,
        textColor: Int
    ) {
        state.setBackgroundResource(backgroundRes)
        endTime.setTextColor(ContextCompat.getColor(endTime.context, textColor))
        state.text = stateText
        if (endTimeText != null) {
            endTime.visibility = View.VISIBLE
            endTime.text = endTimeText
        } else {
            endTime.visibility = View.GONE
        }
    }

    /**
     * Position 0 returns false, so the top row always carries a header. The check also mutates the
     * previous bean by caching its label in the same field that onBindViewHolder fills.
     */
    private fun isSameTimeFormat(index: Int, dataBean: TaskBean): Boolean {
        if (index > 0) {
            val previous = getItemData(index - 1)
            if (previous.publishTimeFormat == null) {
                previous.publishTimeFormat = DateUtils.timeWeek(previous.publishTime)
            }
            if (previous.publishTimeFormat == dataBean.publishTimeFormat) {
                return true
            }
        }
        return false
    }

}
