/*
 * A RecyclerView adapter that shows one row per publish-history entry in listData, and every row
 * uses the same layout. Binding is split in two: TeachAdapterBindHelper fills the date header and
 * the resource content from the holder's cached views, and the adapter wires the clicks. Three
 * callbacks are held as lambdas that do nothing by default, and the matching add methods replace
 * them. Each lambda is read only when a click fires, so a listener set after rows are bound still
 * takes effect.
 */
package com.lorvavik.prepare.teaching

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder

import com.lorvavik.prepare.R
import com.lorvavik.prepare.teaching.bean.TeachPublishHistoryResBean

/**
 * The adapter reads listData directly on every count and bind call, so changes to the list show
 * only after a notify call.
 */
class TeachAdapter(var listData: ArrayList<TeachPublishHistoryResBean.PublishHistoryBean>) :
        RecyclerView.Adapter<ViewHolder>() {
    /**
     * One helper instance serves every row.
     */
    private val helper = TeachAdapterBindHelper()
    /**
     * Receives the tapped resource and the entry that owns it, passed through from the helper's
     * click callback.
     */
    private var itemResourceClickListener =
        { data: TeachPublishHistoryResBean.PublishHistoryBean.ResListBean,
          responseBean: TeachPublishHistoryResBean.PublishHistoryBean -> }
    private var cancelPublishClickListener = { ivCancelPublish: ImageView, taskId: Int, expiredTip: String, isExpired: Boolean ->
    }
    /**
     * Receives the adapter position of the row whose expand handle reported 1.
     */
    private var onScrollCurrentPositionClickListener = { position: Int -> }

    /**
     * viewType is ignored, so every type inflates the same item layout; attachToRoot is false
     * because RecyclerView attaches the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return CommonViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_teach_preview_item, parent, false))
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (holder !is CommonViewHolder)
            return
        // The entry is stored on the holder so the cancel click reads the data bound at click time
        // rather than a captured position.
        holder.itemData = listData[position]
        val itemData = holder.itemData
        val list = itemData?.resList
        // The listener is set before the null check, and it dereferences itemData with !! only
        // when tapped.
        holder.ivCancelPublish.setOnClickListener { cancelPublishClickListener(holder.ivCancelPublish, holder.itemData!!.taskId, holder.itemData!!.expiredTip, holder.itemData!!.isExpired) }
        if (holder.itemData == null)
            return
        //日期
        helper.bindTopView(listData, position, holder)
        // 内容体
        helper.bindResourceView(position, holder, list, listData,
                click = { data, responseBean ->
                    itemResourceClickListener(data, responseBean)
                }, expandClick = {
            if (it == 1) onScrollCurrentPositionClickListener(position)
            notifyDataSetChanged()
        })

    }

    /**
     * Each distinct taskId becomes its own view type, so holders are recycled only between rows
     * with equal taskId; for example, taskIds 5 and 7 give types 5 and 7.
     */
    override fun getItemViewType(position: Int): Int {
        return listData[position].taskId
    }

    /**
     * Each add method replaces the single stored listener rather than adding to a list.
     */
    fun addItemResourceClickListener(clickListener: (data: TeachPublishHistoryResBean.PublishHistoryBean.ResListBean,
                                                     responseBean: TeachPublishHistoryResBean.PublishHistoryBean) -> Unit) {
        itemResourceClickListener = clickListener
    }

    fun addCancelPublishClickListener(clickListener: (ivCancelPublish: ImageView, taskId: Int,expiredTip:String,isExpired:Boolean) -> Unit) {
        cancelPublishClickListener = clickListener
    }

    fun addOnScrollCurrentPositionClickListener(scrollListener: (position: Int) -> Unit) {
        onScrollCurrentPositionClickListener = scrollListener
    }

    /**
     * Looks up every view once when the holder is created, so binding does no findViewById calls.
     */
    class CommonViewHolder(itemView: View) : ViewHolder(itemView) {
        /**
         * Set anew on each bind and read by the cancel-publish click listener.
         */
        var itemData: TeachPublishHistoryResBean.PublishHistoryBean? = null
        var layoutPublishDate: LinearLayout = itemView.findViewById<LinearLayout>(R.id.layoutPublishDate)
        var tvPublishDate: TextView = itemView.findViewById<TextView>(R.id.publishDate)

        var rlTopSenceType: RelativeLayout = itemView.findViewById<RelativeLayout>(R.id.rl_top_sence_type)
        var ivTeachType: ImageView = itemView.findViewById<ImageView>(R.id.iv_teach_type)
        var tvTeachTitle: TextView = itemView.findViewById<TextView>(R.id.tv_teach_title)
        var ivCancelPublish: ImageView = itemView.findViewById<ImageView>(R.id.iv_cancel_publish)

        /**
         * Each RelativeLayout group below is handed to TeachAdapterBindHelper through the holder
         * for binding.
         */
        var rlInprogress: RelativeLayout = itemView.findViewById<RelativeLayout>(R.id.rl_in_progress)
        var tvPublishTime: TextView = itemView.findViewById<TextView>(R.id.tv_publishTime)
        var viewLineInProgress: View = itemView.findViewById<View>(R.id.view_line_in_progress)

        var rlUnpublished: RelativeLayout = itemView.findViewById<RelativeLayout>(R.id.rl_unpublished)
        var tvUnpublished: TextView = itemView.findViewById<TextView>(R.id.tv_unpublished)
        var tvWillPublishTime: TextView = itemView.findViewById<TextView>(R.id.tv_end_time)
        var tvUnpublishedEndTime: TextView = itemView.findViewById<TextView>(R.id.tv_unpublished_end_time)
        var viewLineUnpublished: View = itemView.findViewById<View>(R.id.view_line_unpublished)

        var rlInprogressEvalu: RelativeLayout = itemView.findViewById<RelativeLayout>(R.id.rl_in_progress_evaluation)
        var tvTimeLimitEvalu: TextView = itemView.findViewById<TextView>(R.id.tv_time_limit_evaluation)
        var tvEvaluationTime: TextView = itemView.findViewById<TextView>(R.id.tv_evaluation_time)
        var tvPublishedTimeEvalu: TextView = itemView.findViewById<TextView>(R.id.tv_published_time)

        var rlUnpublishedEvaluation: RelativeLayout = itemView.findViewById<RelativeLayout>(R.id.rl_unpublished_evaluation)
        var tvWillPublishEvalu: TextView = itemView.findViewById<TextView>(R.id.tv_end_time_evaluation)
        var tvTimeLimitUnpubEvalu: TextView = itemView.findViewById<TextView>(R.id.tv_time_limit_unpublished_evaluation)
        var tvEvaluationTimeUnpublished: TextView = itemView.findViewById<TextView>(R.id.tv_evaluation_time_unpublished)
        var tvPublishedTimeUnpubEvalu: TextView = itemView.findViewById<TextView>(R.id.tv_published_time_unpublished_evaluation)
        var viewLineUnpublishedEvaluation: View = itemView.findViewById<View>(R.id.view_line_unpublished_evaluation)

        var rlHasFinished: RelativeLayout = itemView.findViewById<RelativeLayout>(R.id.rl_has_finished)
        var viewLineHasFinished: View = itemView.findViewById<View>(R.id.view_line_has_finished)
        var tvHasFinishedEndTime: TextView = itemView.findViewById<TextView>(R.id.tv_has_finished_end_time)

        var llContainer: LinearLayout = itemView.findViewById<LinearLayout>(R.id.ll_container)

        /**
         * The expand handle views are bound by the helper, which reports taps through the
         * expandClick callback in onBindViewHolder.
         */
        var rlHandleExpand: RelativeLayout = itemView.findViewById<RelativeLayout>(R.id.rl_handle_expand)
        var tvHandleExpand_more: TextView = itemView.findViewById<TextView>(R.id.tv_handle_expand_more)
        var ivHandleExpandStatus: ImageView = itemView.findViewById<ImageView>(R.id.iv_handle_expand_status)
    }


}
