/*
 * Shows a list of ResourceBean rows, each with a type icon picked from the item's fileType, the
 * item's name, and an add button whose selected state follows the item's isSelected flag. Taps on
 * that button go to the single OnChildClickListener set through setOnChildClickListener, together
 * with the item, its position and this adapter. When hideAddButton is true the button is made
 * invisible but keeps its space in the row.
 */
package com.lorvavik.prepare.release.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.lorvavik.phone.commons.resource.ResourceUtil
import com.lorvavik.prepare.R
import com.lorvavik.prepare.beans.ResourceBean
import com.lorvavik.teacher.phone.widgets.library.adapter.BaseViewAdapter
import com.lorvavik.teacher.phone.widgets.library.adapter.BaseViewHolder

class LessonDetailAdapter(context: Context, items: List<ResourceBean>?,private val hideAddButton:Boolean = false) : BaseViewAdapter<ResourceBean>(context, items) {

    /**
     * Callback for taps on a row's add button; it also receives the adapter, so the handler can
     * act on this adapter directly.
     */
    interface OnChildClickListener {
        fun onChildClick(item: ResourceBean, position: Int, lessonDetailAdapter: LessonDetailAdapter)
    }

    /**
     * Stays null until setOnChildClickListener is called, and until then taps on the add button do
     * nothing.
     */
    private var onChildClickListener: OnChildClickListener? = null

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): BaseViewHolder {
        return LessonDetailViewHolder(
                inflateView(viewGroup, R.layout.list_release_detail_item)
        )
    }
    val context: Context = context
    override fun onBindViewHolder(baseViewHolder: BaseViewHolder, position: Int) {
        val viewHolder = baseViewHolder as LessonDetailViewHolder
        val item = getItem(position)
        // The add icon's selected look mirrors isSelected, so toggling the flag and rebinding the
        // row changes the icon.
        viewHolder.ivPackageAdd?.isSelected = item!!.isSelected//背景：标识可选中改变选择图标
        item?.let { it ->
            viewHolder.lessonImageView?.setImageResource(ResourceUtil.getResourceTypeIcon(it.fileType ?: "-1"))
            viewHolder.lessonDetailText?.text = it.name
            // The button is hidden but its click listener is still attached below.
            if (hideAddButton){
                viewHolder.ivPackageAdd?.visibility = View.INVISIBLE
            }
            viewHolder.ivPackageAdd?.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    // position is the value captured when this row was bound, so it only matches
                    // the list while the row has not been rebound.
                    onChildClickListener?.onChildClick(it,position,this@LessonDetailAdapter)
                }
            })
        }
    }

    fun setOnChildClickListener(onChildClickListener: OnChildClickListener) {
        this.onChildClickListener = onChildClickListener
    }


    /**
     * Looks up the row's views once per holder; a field stays null if the layout has no view with
     * that id.
     */
    class LessonDetailViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var lessonImageView: ImageView? = null
        var lessonDetailText: TextView? = null
        var ivPackageAdd: ImageView? = null

        init {
            lessonImageView = itemView.findViewById(R.id.lessonImageView)
            lessonDetailText = itemView.findViewById(R.id.lessonDetailText)
            ivPackageAdd = itemView.findViewById(R.id.iv_pack_detail_add)
        }
    }
}
