/*
 * A RecyclerView adapter that lists recommended resources, showing the recommendation reason text
 * and icon, a file-type icon and the resource name on each row. onBindViewHolder stores the row's
 * bean on its ViewHolder. The click handler attached in onCreateViewHolder reads that stored bean,
 * so clicks depend on the row having been bound first. The handler passes the bean to a
 * replaceable listener, which does nothing until setItemClickListener is called.
 */
package com.lorvavik.prepare.recommend.startclass

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lorvavik.commonbusiness.listeners.onBlockClick
import com.lorvavik.phone.commons.resource.ResourceConstant
import com.lorvavik.phone.commons.resource.ResourceUtil
import com.lorvavik.prepare.R
import com.lorvavik.prepare.beans.RecommendDataBean

class ResourceClassAdapter(
    var data: ArrayList<RecommendDataBean>
) : RecyclerView.Adapter<ResourceClassAdapter.ViewHolder>() {

    /**
     * The field is read when a click happens, not when the holder is made, so a listener set after
     * rows exist still receives their clicks.
     */
    private var itemClickListener: (RecommendDataBean) -> Unit = {}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_class_recommend_item, parent, false)

        val holder = ViewHolder(view)
        holder.itemView.onBlockClick {
            // holder.data is filled in onBindViewHolder, and the non-null assertion relies on that
            // having run for this holder.
            itemClickListener(holder.data!!)
        }
        return holder
    }

    fun setItemClickListener(l: (RecommendDataBean) -> Unit) {
        itemClickListener = l
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Reads the current list directly, so a position outside 0 until data.size throws. Changing
     * data does not refresh the rows by itself.
     */
    fun getItemData(position: Int) = data[position]

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val itemData = getItemData(position)
        holder.data = itemData
        holder.recommendReason.text = itemData.recommendName
        holder.recommendReasonIcon.setImageResource(
            ResourceUtil.getRecommendIcon(itemData.recommendReasonType)
        )
        // resourceIcon is a plain View, so the icon is applied as its background rather than as an
        // image.
        holder.resourceIcon.setBackgroundResource(getResourceIcon(itemData.fileType))
        holder.resourceName.text = itemData.name
    }

    /**
     * Lowercases the type, then tests each branch top to bottom and takes the first match. Each
     * branch accepts either a keyword or an extension from a suffix collection, for example "PDF"
     * becomes "pdf" and picks the pdf icon. A type that matches nothing gets the unknown icon.
     */
    private fun getResourceIcon(fileType: String?): Int {
        val type = fileType?.toLowerCase()
        return when {
            type == "ppt" || type in ResourceConstant.FileSuffixes.PPT -> R.drawable.class_res_ppt_icon

            type == "word" || type in ResourceConstant.FileSuffixes.WORD -> R.drawable.class_res_word_icon

            type == "pdf" || type in ResourceConstant.FileSuffixes.PDF -> R.drawable.class_res_pdf_icon

            type == "microvideo" -> R.drawable.class_res_weike_icon

            type == "video" || type in ResourceConstant.FileSuffixes.VIDEO -> R.drawable.class_res_video_icon

            type == "audio" || type in ResourceConstant.FileSuffixes.AUDIO -> R.drawable.class_res_audio_icon

            type == "simul" -> R.drawable.class_res_tiji_icon

            type == "pic" || type in ResourceConstant.FileSuffixes.PIC -> R.drawable.class_res_picture_icon

            type == "excel" || type in ResourceConstant.FileSuffixes.EXCEL -> R.drawable.class_res_excel_icon

            else -> R.drawable.class_res_unknow_icon
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var data: RecommendDataBean? = null
        var recommendReasonIcon: ImageView = itemView.findViewById(R.id.recommendReasonIcon)
        var recommendReason: TextView = itemView.findViewById(R.id.recommendReason)
        var resourceIcon: View = itemView.findViewById(R.id.rl_fileType)
        var resourceName: TextView = itemView.findViewById(R.id.resourceName)
    }
}
