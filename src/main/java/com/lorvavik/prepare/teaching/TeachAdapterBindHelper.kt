/*
 * Binds one publish-history row of TeachAdapter's list into its CommonViewHolder: the header with
 * date, type icon, title and status block, and the resource rows below it. The adapter calls
 * bindTopView and bindResourceView with the same list and position. bindTopView reads the bean
 * from mHolder.itemData, while the resource binding reads listData[position]. Status rendering
 * branches first on sceneType and then on state, and each branch sets the bottom margin of
 * rlTopSenceType and requests layout. Resource rows are inflated afresh on each bind, capped at
 * three unless the item's isExpand flag is set; the expand bar toggles that flag and calls back to
 * the adapter.
 */
package com.lorvavik.prepare.teaching

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.lorvavik.commonbusiness.listeners.onBlockClick
import com.lorvavik.phone.commons.resource.ResourceUtil
import com.lorvavik.phone.commons.utils.DateUtils
import com.lorvavik.phone.commons.utils.DensityUtils
import com.lorvavik.prepare.R
import com.lorvavik.prepare.teaching.bean.TeachPublishHistoryResBean.PublishHistoryBean

/**
 * Keeps no item data of its own. Its fields are scratch views and cached layout params shared by
 * every bind made through one instance.
 */
class TeachAdapterBindHelper {
    /**
     * Capped row count for the most recently bound item: the smaller of the resource count and 3.
     * It is overwritten on each non-empty bind.
     */
    var size: Int = 0;
    /**
     * These point at the icon and text views of the last inflated resource row. Each row in
     * handleResouceShow reassigns them before use, so they carry nothing from one row to the next.
     */
    var ivResourceType: ImageView? = null
    var tvResourceText: TextView? = null
    /**
     * Built once, on the first non-empty bind, using that holder's context, and then reused for
     * every row. Both are full width, 72dp high and have 16dp side margins. params16 gives the
     * last row of an item a 16dp bottom margin; params10 gives the other rows 10dp.
     */
    var params16: LinearLayout.LayoutParams? = null
    var params10: LinearLayout.LayoutParams? = null

    /**
     * Fills llContainer with resource rows for the item at position and wires the expand bar.
     * click receives the tapped resource and its item. expandClick receives 0 after expanding and
     * 1 after collapsing. Example: with 5 resources and the item collapsed, 3 rows show, the bar
     * is visible and its label carries the count 5; once expanded, all 5 rows show with the
     * collapse label.
     */
    fun bindResourceView(position: Int, mHolder: TeachAdapter.CommonViewHolder,
                         resList: List<PublishHistoryBean.ResListBean>?,
                         listData: ArrayList<PublishHistoryBean>,
                         click: (PublishHistoryBean.ResListBean, PublishHistoryBean) -> Unit,
                         expandClick: (Int) -> Unit) {
        // A null or empty list clears the container and hides the expand bar.
        if (resList != null && !resList.isEmpty()) {
            if (params16 == null) {
                params16 = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                params16?.leftMargin = DensityUtils.dp2px(mHolder.itemView.context, 16F)
                params16?.rightMargin = DensityUtils.dp2px(mHolder.itemView.context, 16F)
                params16?.bottomMargin = DensityUtils.dp2px(mHolder.itemView.context, 16F)
                params16?.height = DensityUtils.dp2px(mHolder.itemView.context, 72F)
            }
            if (params10 == null) {
                params10 = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                params10?.leftMargin = DensityUtils.dp2px(mHolder.itemView.context, 16F)
                params10?.rightMargin = DensityUtils.dp2px(mHolder.itemView.context, 16F)
                params10?.bottomMargin = DensityUtils.dp2px(mHolder.itemView.context, 10F)
                params10?.height = DensityUtils.dp2px(mHolder.itemView.context, 72F)
            }
            // Example: 2 resources give size 2 and a hidden bar; 4 resources give size 3 and a
            // visible bar, because only a list longer than 3 has anything to expand.
            size = if (resList.size > 3) 3 else resList.size
            if (size >= 3 && resList.size > 3) {
                mHolder.rlHandleExpand.visibility = View.VISIBLE
            } else {
                mHolder.rlHandleExpand.visibility = View.GONE
            }
            // The holder may be recycled from another item, so old rows are removed before new
            // ones are added; otherwise rows would pile up across binds.
            mHolder.llContainer.removeAllViews()
            var num = size
            // Because size never exceeds 3, num <= 3 always holds, and the branch depends only on
            // isExpand: a collapsed item shows num rows, an expanded one shows every resource.
            if (!listData[position].isExpand && num <= 3) {
                handleResouceShow(position, resList, listData, mHolder, num, click)
            } else {
                handleResouceShow(position, resList, listData, mHolder, resList.size, click)
            }

            // The expanded state shows the up icon and the collapse text. The collapsed state
            // shows the down icon and the total resource count, not the number of rows shown.
            if (listData[position].isExpand) {
                mHolder.ivHandleExpandStatus.setImageResource(R.drawable.icon_up)
                mHolder.tvHandleExpand_more.text = mHolder.itemView?.context?.getString(R.string.teach_expand_more_shouqi)
            } else {
                mHolder.tvHandleExpand_more.text = mHolder.itemView?.context?.getString(R.string.teach_expand_more_with_num, resList.size)
                mHolder.ivHandleExpandStatus.setImageResource(R.drawable.icon_k_down_pressed)
            }

            // The listener reads listData[position] at tap time, not at bind time, and flips its
            // isExpand flag. It only empties the container; rows reappear when bindResourceView
            // runs again for this holder.
            mHolder.rlHandleExpand.setOnClickListener {
                mHolder.llContainer?.removeAllViews()
                if (!listData[position].isExpand) {
                    listData[position].isExpand = true
                    expandClick(0)
                } else {
                    listData[position].isExpand = false
                    expandClick(1)
                }
            }
        } else {
            mHolder.llContainer.removeAllViews()
            mHolder.rlHandleExpand.visibility = View.GONE
        }
    }

    /**
     * Inflates one row for each index from 0 until num, so num must not exceed resList.size.
     * Inflating with a null parent drops the layout root's XML params, so each row's size and
     * margins come from the params16 or params10 passed to addView.
     */
    private fun handleResouceShow(position: Int, resList: List<PublishHistoryBean.ResListBean>, listData: ArrayList<PublishHistoryBean>, mHolder: TeachAdapter.CommonViewHolder, num: Int, click: (PublishHistoryBean.ResListBean, PublishHistoryBean) -> Unit) {
        for (index in 0 until num) {
            val rlResourceType = LayoutInflater.from(mHolder.itemView.context).inflate(R.layout.item_teach_resource_type, null) as RelativeLayout?
            ivResourceType = rlResourceType?.findViewById<ImageView>(R.id.iv_resource_type)
            tvResourceText = rlResourceType?.findViewById<TextView>(R.id.tv_resource_text)
            // A null fileType is passed to ResourceUtil as "-1"; which icon that yields is up to
            // ResourceUtil.
            ivResourceType!!.setImageResource(ResourceUtil.getResourceTypeIcon(resList[index].fileType?: "-1"))
            tvResourceText!!.text = resList[index].resName
            // Example with num 3: rows 0 and 1 get the 10dp bottom margin and row 2 gets 16dp,
            // leaving more space under the last row.
            if (index == num - 1) {
                mHolder.llContainer?.addView(rlResourceType, params16)
            } else {
                mHolder.llContainer?.addView(rlResourceType, params10)
            }
            // index and position are captured per row, so each row reports its own resource; the
            // item itself is looked up in listData when the row is tapped.
            rlResourceType?.onBlockClick {
                click(resList[index], listData[position])
            }
        }
    }

    /**
     * Fills the row header from mHolder.itemData: the date bar, the type icon, the title and the
     * status block for its scene type. itemData and its publishTime must be non-null, or the !!
     * checks throw.
     */
    fun bindTopView(listData: ArrayList<PublishHistoryBean>, position: Int, mHolder: TeachAdapter.CommonViewHolder) {
        // The formatted date is cached on the bean, so handleDate runs once per bean.
        // isSameTimeFormat compares against this cached value, so it must be set first.
        if (mHolder.itemData?.publishTimeFormat == null) {
            mHolder.itemData?.publishTimeFormat = DateUtils.handleDate(mHolder.itemData?.publishTime!!)
        }
        // The date header appears only when this item's cached date differs from the previous
        // item's. The first row always shows it. A previous item that has never been bound gets
        // its date computed before the comparison.
        if (isSameTimeFormat(listData, position, mHolder.itemData!!)) {
            mHolder.layoutPublishDate.visibility = View.GONE
        } else {
            mHolder.layoutPublishDate.visibility = View.VISIBLE
            mHolder.tvPublishDate.text = mHolder.itemData?.publishTimeFormat
        }

        // scene types: 1 course, 6 homework, 7 evaluation, 8 preview
        when (mHolder.itemData?.sceneType) {

            // A sceneType outside 1, 6, 7 and 8 changes neither the icon, the title nor the status
            // rows, so a recycled holder keeps whatever it showed before.
            1 -> {
                mHolder.ivTeachType.setImageResource(R.drawable.ic_teach_course)
                // The title is the name prefixed with blanks at least 48dp wide in this TextView's
                // font, then passed into teach_content_title. The other scene types build their
                // titles the same way.
                mHolder.tvTeachTitle.text = mHolder.ivTeachType.context?.getString(R.string.teach_content_title, mHolder.tvTeachTitle.getEmptyStringByTargetWidth(DensityUtils.dp2px(mHolder.itemView!!.context, 48F)) + mHolder.itemData?.name)
                handlebySceneTypeCourse(mHolder)
            }
            6 -> {
                mHolder.ivTeachType.setImageResource(R.drawable.ic_teach_homework)
                mHolder.tvTeachTitle.text = mHolder.ivTeachType.context?.getString(R.string.teach_content_title, mHolder.tvTeachTitle.getEmptyStringByTargetWidth(DensityUtils.dp2px(mHolder.itemView!!.context, 48F)) + mHolder.itemData?.name)
                // Homework and preview share the generic state handling; course and evaluation
                // each have their own.
                handlebySceneType(mHolder)
            }
            8 -> {
                mHolder.ivTeachType.setImageResource(R.drawable.ic_teach_preview)
                mHolder.tvTeachTitle.text = mHolder.ivTeachType.context?.getString(R.string.teach_content_title, mHolder.tvTeachTitle.getEmptyStringByTargetWidth(DensityUtils.dp2px(mHolder.itemView!!.context, 48F)) + mHolder.itemData?.name)
                handlebySceneType(mHolder)
            }
            7 -> {
                mHolder.ivTeachType.setImageResource(R.drawable.ic_teach_evaluation)
                mHolder.tvTeachTitle.text = mHolder.ivTeachType.context?.getString(R.string.teach_content_title, mHolder.tvTeachTitle.getEmptyStringByTargetWidth(DensityUtils.dp2px(mHolder.itemView!!.context, 48F)) + mHolder.itemData?.name)
                handlebySceneTypeEvaluation(mHolder)
            }
        }
    }

    // states: 1 in progress, 2 finished, 3 unpublished
    private fun handlebySceneType(mHolder: TeachAdapter.CommonViewHolder) {
        when (mHolder.itemData?.state) {
            3 -> {
                mHolder.rlUnpublished.visibility = View.VISIBLE
                mHolder.rlInprogress.visibility = View.GONE
                mHolder.rlHasFinished.visibility = View.GONE
                mHolder.rlInprogressEvalu.visibility = View.GONE
                mHolder.rlUnpublishedEvaluation.visibility = View.GONE

                // A publishTime below 1337595002000L hides the divider. The text check uses >, so
                // a value exactly equal to it keeps the divider visible but leaves the text empty.
                if (mHolder.itemData?.publishTime!! < 1337595002000L) {
                    mHolder.viewLineUnpublished.visibility = View.GONE
                } else {
                    mHolder.viewLineUnpublished.visibility = View.VISIBLE
                }
                mHolder.tvWillPublishTime.text = if (mHolder.itemData?.publishTime!! > 1337595002000L) mHolder.itemView!!.context.getString(R.string.teach_will_published_timestamp, DateUtils.handleDate(mHolder.itemData?.publishTime!!)) else ""
                // The end time comes from endTimestamp. Both timestamps are dereferenced with !!,
                // so a null value throws here.
                mHolder.tvUnpublishedEndTime.text = if (mHolder.itemData?.endTimestamp!! > 1337595002000L) mHolder.itemView!!.context.getString(R.string.teach_end_timestamp, DateUtils.handleDate(mHolder.itemData?.endTimestamp!!)) else ""
                // Sets rlTopSenceType's bottom margin back to 0, undoing the 10dp that
                // handlebySceneTypeCourse can leave on a recycled holder.
                resetLayoutParams(mHolder)
                mHolder.rlTopSenceType.requestLayout()
            }
            1 -> {
                mHolder.rlInprogress.visibility = View.VISIBLE
                mHolder.rlUnpublished.visibility = View.GONE
                mHolder.rlHasFinished.visibility = View.GONE
                mHolder.rlInprogressEvalu.visibility = View.GONE
                mHolder.rlUnpublishedEvaluation.visibility = View.GONE
                // For the in-progress state, both the divider and tvPublishTime are keyed on
                // endTimestamp, so that view shows the end time.
                if (mHolder.itemData?.endTimestamp!! < 1337595002000L) {
                    mHolder.viewLineInProgress.visibility = View.GONE
                } else {
                    mHolder.viewLineInProgress.visibility = View.VISIBLE
                }
                mHolder.tvPublishTime.text = if (mHolder.itemData?.endTimestamp!! > 1337595002000L) mHolder.itemView!!.context.getString(R.string.teach_end_timestamp, DateUtils.handleDate(mHolder.itemData?.endTimestamp!!)) else ""
                resetLayoutParams(mHolder)
                mHolder.rlTopSenceType.requestLayout()
            }
            2 -> {
                mHolder.rlHasFinished.visibility = View.VISIBLE
                mHolder.rlUnpublished.visibility = View.GONE
                mHolder.rlInprogress.visibility = View.GONE
                mHolder.rlInprogressEvalu.visibility = View.GONE
                mHolder.rlUnpublishedEvaluation.visibility = View.GONE
                resetLayoutParams(mHolder)
                mHolder.rlTopSenceType.requestLayout()
                if (mHolder.itemData?.endTimestamp!! < 1337595002000L) {
                    mHolder.viewLineHasFinished.visibility = View.GONE
                } else {
                    mHolder.viewLineHasFinished.visibility = View.VISIBLE
                }
                mHolder.tvHasFinishedEndTime.text = if (mHolder.itemData?.endTimestamp!! > 1337595002000L) mHolder.itemView!!.context.getString(R.string.teach_end_timestamp, DateUtils.handleDate(mHolder.itemData?.endTimestamp!!)) else ""
            }
        }
    }

    /**
     * Course items show a status row only when courseType is 2. For any other courseType, the row
     * for that state is hidden and rlTopSenceType gets a 10dp bottom margin in place of the status
     * block. Times come from courseStartTime and courseEndTime through mergeTwoTimeStamp.
     */
    private fun handlebySceneTypeCourse(mHolder: TeachAdapter.CommonViewHolder) {
        when (mHolder.itemData?.state) {
            3 -> {
                mHolder.rlInprogress.visibility = View.GONE
                mHolder.rlHasFinished.visibility = View.GONE
                mHolder.rlInprogressEvalu.visibility = View.GONE
                mHolder.rlUnpublishedEvaluation.visibility = View.GONE
                // Reuses the unpublished row with the not-started label and without its end-time
                // text, and gives it its own 6dp top and 10dp bottom margins.
                if (mHolder.itemData?.courseType == 2) {
                    mHolder.rlUnpublished.visibility = View.VISIBLE
                    mHolder.tvUnpublished.text = mHolder.itemView?.context?.getString(R.string.teach_course_not_start)
                    mHolder.tvUnpublishedEndTime.visibility = View.GONE
                    if (mHolder.itemData?.courseStartTime!! < 1337595002000L) {
                        mHolder.viewLineUnpublished.visibility = View.GONE
                    } else {
                        mHolder.viewLineUnpublished.visibility = View.VISIBLE
                    }
                    // courseEndTime is dereferenced with !!, so it must be non-null whenever
                    // courseStartTime is above the cutoff.
                    mHolder.tvWillPublishTime.text = if (mHolder.itemData?.courseStartTime!! > 1337595002000L) mHolder.itemView!!.context.getString(R.string.teach_begin_class_timestamp, mergeTwoTimeStamp(mHolder.itemData?.courseStartTime!!, mHolder.itemData?.courseEndTime!!)) else ""
                    (mHolder.rlUnpublished.layoutParams as LinearLayout.LayoutParams).topMargin = DensityUtils.dp2px(mHolder.itemView!!.context, 6F)
                    (mHolder.rlUnpublished.layoutParams as LinearLayout.LayoutParams).bottomMargin = DensityUtils.dp2px(mHolder.itemView!!.context, 10F)
                    resetLayoutParams(mHolder)
                    mHolder.rlTopSenceType.requestLayout()
                } else {
                    mHolder.rlUnpublished.visibility = View.GONE
                    (mHolder.rlTopSenceType.layoutParams as LinearLayout.LayoutParams).bottomMargin = DensityUtils.dp2px(mHolder.itemView!!.context, 10F)
                    mHolder.rlTopSenceType.requestLayout()
                }
            }
            1 -> {
                mHolder.rlHasFinished.visibility = View.GONE
                mHolder.rlUnpublished.visibility = View.GONE
                mHolder.rlInprogressEvalu.visibility = View.GONE
                mHolder.rlUnpublishedEvaluation.visibility = View.GONE
                if (mHolder.itemData?.courseType == 2) {
                    mHolder.rlInprogress.visibility = View.VISIBLE
                    if (mHolder.itemData?.courseStartTime!! < 1337595002000L) {
                        mHolder.viewLineInProgress.visibility = View.GONE
                    } else {
                        mHolder.viewLineInProgress.visibility = View.VISIBLE
                    }
                    mHolder.tvPublishTime.text = if (mHolder.itemData?.courseStartTime!! > 1337595002000L) mHolder.itemView!!.context.getString(R.string.teach_begin_class_timestamp, mergeTwoTimeStamp(mHolder.itemData?.courseStartTime!!, mHolder.itemData?.courseEndTime!!)) else ""
                    resetLayoutParams(mHolder)
                    mHolder.rlTopSenceType.requestLayout()
                } else {
                    mHolder.rlInprogress.visibility = View.GONE
                    (mHolder.rlTopSenceType.layoutParams as LinearLayout.LayoutParams).bottomMargin = DensityUtils.dp2px(mHolder.itemView!!.context, 10F)
                    mHolder.rlTopSenceType.requestLayout()
                }
            }
            2 -> {
                mHolder.rlInprogress.visibility = View.GONE
                mHolder.rlUnpublished.visibility = View.GONE
                mHolder.rlInprogressEvalu.visibility = View.GONE
                mHolder.rlUnpublishedEvaluation.visibility = View.GONE
                // The margin is reset to 0 first; the branch for other courseTypes then overwrites
                // it with 10dp.
                resetLayoutParams(mHolder)
                mHolder.rlTopSenceType.requestLayout()
                if (mHolder.itemData?.courseType == 2) {
                    mHolder.rlHasFinished.visibility = View.VISIBLE
                    if (mHolder.itemData?.courseStartTime!! < 1337595002000L) {
                        mHolder.viewLineHasFinished.visibility = View.GONE
                    } else {
                        mHolder.viewLineHasFinished.visibility = View.VISIBLE
                    }
                    mHolder.tvHasFinishedEndTime.text = if (mHolder.itemData?.courseStartTime!! > 1337595002000L) mHolder.itemView!!.context.getString(R.string.teach_begin_class_timestamp, mergeTwoTimeStamp(mHolder.itemData?.courseStartTime!!, mHolder.itemData?.courseEndTime!!)) else ""
                } else {
                    mHolder.rlHasFinished.visibility = View.GONE
                    (mHolder.rlTopSenceType.layoutParams as LinearLayout.LayoutParams).bottomMargin = DensityUtils.dp2px(mHolder.itemView!!.context, 10F)
                    mHolder.rlTopSenceType.requestLayout()
                }
            }
            else -> {
                // For a state outside 1, 2 and 3, the finished and evaluation rows are hidden and
                // the 10dp margin is applied.
                mHolder.rlHasFinished.visibility = View.GONE
                mHolder.rlInprogressEvalu.visibility = View.GONE
                mHolder.rlUnpublishedEvaluation.visibility = View.GONE
                mHolder.rlInprogressEvalu.visibility = View.GONE
                mHolder.rlUnpublishedEvaluation.visibility = View.GONE
                (mHolder.rlTopSenceType.layoutParams as LinearLayout.LayoutParams).bottomMargin = DensityUtils.dp2px(mHolder.itemView!!.context, 10F)
                mHolder.rlTopSenceType.requestLayout()
            }
        }
    }

    /**
     * In progress shows the duration, the evaluation window and the answer publish time.
     * Unpublished adds the planned publish time. Finished shows only the end time. Any other state
     * changes nothing.
     */
    private fun handlebySceneTypeEvaluation(mHolder: TeachAdapter.CommonViewHolder) {
        when (mHolder.itemData?.state) {
            1 -> {
                mHolder.rlInprogressEvalu.visibility = View.VISIBLE
                mHolder.rlUnpublished.visibility = View.GONE
                mHolder.rlHasFinished.visibility = View.GONE
                mHolder.rlUnpublishedEvaluation.visibility = View.GONE
                mHolder.rlInprogress.visibility = View.GONE
                // A duration of 1000 or more is shown as 1000; for example, 1200 gives "  1000".
                // The value carries two leading spaces.
                mHolder.tvTimeLimitEvalu.text = mHolder.itemView?.context?.getString(R.string.teach_limit_time_minute, "  ${if (mHolder.itemData?.duration!! >= 1000) 1000 else mHolder.itemData?.duration}")
                // The window line's visibility depends on endTimestamp, but its text depends on
                // publishTime. So with a valid end and a publishTime at or below the cutoff, the
                // line is visible but empty. The window runs from publishTime to endTimestamp
                // through mergeTwoTimeStamp.
                if (mHolder.itemData?.endTimestamp!! < 1337595002000L) {
                    mHolder.tvEvaluationTime.visibility = View.GONE
                } else {
                    mHolder.tvEvaluationTime.visibility = View.VISIBLE
                    mHolder.tvEvaluationTime.text = if (mHolder.itemData?.publishTime!! > 1337595002000L) mHolder.itemView!!.context.getString(R.string.teach_evaluation_time_timestamp, mergeTwoTimeStamp(mHolder.itemData?.publishTime!!, mHolder.itemData?.endTimestamp!!)) else ""
                }
                // An answerPublishTime below the cutoff hides the answer-time line; a value
                // exactly at the cutoff shows the line with empty text.
                if (mHolder.itemData?.answerPublishTime!! < 1337595002000L) {
                    mHolder.tvPublishedTimeEvalu.visibility = View.GONE
                } else {
                    mHolder.tvPublishedTimeEvalu.visibility = View.VISIBLE
                    mHolder.tvPublishedTimeEvalu.text = if (mHolder.itemData?.answerPublishTime!! > 1337595002000L) mHolder.itemView!!.context.getString(R.string.teach_answer_published_time_timestamp, DateUtils.handleDate(mHolder.itemData?.answerPublishTime!!)) else ""
                }

                resetLayoutParams(mHolder)
                mHolder.rlTopSenceType.requestLayout()
            }
            3 -> {
                mHolder.rlInprogress.visibility = View.GONE
                mHolder.rlHasFinished.visibility = View.GONE
                mHolder.rlInprogressEvalu.visibility = View.GONE
                mHolder.rlUnpublished.visibility = View.GONE
                mHolder.rlUnpublishedEvaluation.visibility = View.VISIBLE
                if (mHolder.itemData?.publishTime!! < 1337595002000L) {
                    mHolder.viewLineUnpublishedEvaluation.visibility = View.GONE
                } else {
                    mHolder.viewLineUnpublishedEvaluation.visibility = View.VISIBLE
                }
                mHolder.tvWillPublishEvalu.text = if (mHolder.itemData?.publishTime!! > 1337595002000L) mHolder.itemView!!.context.getString(R.string.teach_will_published_timestamp, DateUtils.handleDate(mHolder.itemData?.publishTime!!)) else ""
                // In the unpublished state, a duration of 1000 or more is shown as 999.
                mHolder.tvTimeLimitUnpubEvalu.text = mHolder.itemView?.context?.getString(R.string.teach_limit_time_minute, "  ${if (mHolder.itemData?.duration!! >= 1000) 999 else mHolder.itemData?.duration}")
                if (mHolder.itemData?.endTimestamp!! < 1337595002000L) {
                    mHolder.tvEvaluationTimeUnpublished.visibility = View.GONE
                } else {
                    mHolder.tvEvaluationTimeUnpublished.visibility = View.VISIBLE
                    mHolder.tvEvaluationTimeUnpublished.text = if (mHolder.itemData?.publishTime!! > 1337595002000L) mHolder.itemView!!.context.getString(R.string.teach_evaluation_time_timestamp, mergeTwoTimeStamp(mHolder.itemData?.publishTime!!, mHolder.itemData?.endTimestamp!!)) else ""
                }

                if (mHolder.itemData?.answerPublishTime!! < 1337595002000L) {
                    mHolder.tvPublishedTimeUnpubEvalu.visibility = View.GONE
                } else {
                    mHolder.tvPublishedTimeUnpubEvalu.visibility = View.VISIBLE
                    mHolder.tvPublishedTimeUnpubEvalu.text = if (mHolder.itemData?.answerPublishTime!! > 1337595002000L) mHolder.itemView!!.context.getString(R.string.teach_answer_published_time_timestamp, DateUtils.handleDate(mHolder.itemData?.answerPublishTime!!)) else ""
                }
                resetLayoutParams(mHolder)
                mHolder.rlTopSenceType.requestLayout()
            }
            2 -> {
                mHolder.rlHasFinished.visibility = View.VISIBLE
                mHolder.rlUnpublished.visibility = View.GONE
                mHolder.rlInprogress.visibility = View.GONE
                mHolder.rlUnpublishedEvaluation.visibility = View.GONE
                mHolder.rlInprogressEvalu.visibility = View.GONE
                resetLayoutParams(mHolder)
                mHolder.rlTopSenceType.requestLayout()
                if (mHolder.itemData?.endTimestamp!! < 1337595002000L) {
                    mHolder.viewLineHasFinished.visibility = View.GONE
                } else {
                    mHolder.viewLineHasFinished.visibility = View.VISIBLE
                }
                // The text test uses >=, so an endTimestamp exactly at the cutoff shows both the
                // divider and the end time.
                mHolder.tvHasFinishedEndTime.text = if (mHolder.itemData?.endTimestamp!! >= 1337595002000L) mHolder.itemView!!.context.getString(R.string.teach_end_timestamp, DateUtils.handleDate(mHolder.itemData?.endTimestamp!!)) else ""
            }
        }
    }

    /**
     * Compares against dataBean.publishTimeFormat, which bindTopView sets just before calling.
     */
    private fun isSameTimeFormat(listData: ArrayList<PublishHistoryBean>, position: Int, dataBean: PublishHistoryBean): Boolean {
        return if (position <= 0) {
            false
        } else {
            // When the previous bean has no formatted date yet, one is computed and stored on it,
            // which mutates listData. A null publishTime on that bean throws.
            getItemData(listData, position - 1).run { publishTimeFormat ?: DateUtils.handleDate(publishTime!!).also { publishTimeFormat = it } } == dataBean.publishTimeFormat
        }
    }

    /**
     * A plain index lookup. An index outside listData throws IndexOutOfBoundsException, so the
     * only caller passes position - 1 and only when position is at least 1.
     */
    private fun getItemData(listData: ArrayList<PublishHistoryBean>,
                            index: Int): PublishHistoryBean {
        return listData[index]
    }

    /**
     * Formats a range from time1 to time2. On the same day, it gives the monthDay form of time1,
     * then both times in hourMinute form. In the same year, both times use monthDatHourMinute;
     * otherwise both use the all form. An end at or below the cutoff leaves the part after ~
     * empty, giving "start~".
     */
    fun mergeTwoTimeStamp(time1: Long, time2: Long) = if (DateUtils.isTheSameDay(time1, time2)) {
        val TimeS = DateUtils.times(time1, DateUtils.TimeType.hourMinute)
        val timeE = if (time2 > 1337595002000L) DateUtils.times(time2, DateUtils.TimeType.hourMinute) else ""
        "${DateUtils.times(time1, DateUtils.TimeType.monthDay)} $TimeS~$timeE"
    } else {
        if (DateUtils.isSameYear(time1, time2)) {
            "${DateUtils.times(time1, DateUtils.TimeType.monthDatHourMinute)}~${if (time2 > 1337595002000L) DateUtils.times(time2, DateUtils.TimeType.monthDatHourMinute) else ""}"
        } else {
            "${DateUtils.times(time1, DateUtils.TimeType.all)}~${if (time2 > 1337595002000L) DateUtils.times(time2, DateUtils.TimeType.all) else ""}"
        }
    }

    /**
     * Sets rlTopSenceType's bottom margin to 0 and reassigns the params. The status branches call
     * it when a status block is shown; the course branches that hide their row use 10dp instead.
     */
    fun resetLayoutParams(mHolder: TeachAdapter.CommonViewHolder) {
        val params: LinearLayout.LayoutParams = mHolder.rlTopSenceType.layoutParams as LinearLayout.LayoutParams
        params.bottomMargin = DensityUtils.dp2px(mHolder.itemView!!.context, 0F)
        mHolder.rlTopSenceType.layoutParams = params
    }


    /**
     * Returns a run of spaces whose width in this TextView's paint first reaches w pixels,
     * reserving room before the title text. Example: if a space measures 4px and w is 144, the
     * loop stops at 36 spaces. The result always has at least one space. A w of 0 or less throws
     * IllegalStateException.
     */
    fun TextView.getEmptyStringByTargetWidth(w: Int): String {
        if ((w <= 0)) {
            throw IllegalStateException("error length")
        }

        var str = " "
        val paint = this.paint
        while (paint.measureText(str) < w) {
            str += " "
        }

        return str
    }

}
