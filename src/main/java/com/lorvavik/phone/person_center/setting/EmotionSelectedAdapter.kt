/*
 * Lists strings in a RecyclerView as single-choice items and highlights the one at
 * selectedPosition. Tapping an item stores its position and rebinds the whole list so the old and
 * new items restyle. It then passes the item's text and position to the registered listener. The
 * type value changes only whether the selected item's tag image shows.
 */
package com.lorvavik.phone.person_center.setting

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.lorvavik.phone.person_center.R

class EmotionSelectedAdapter(
    var context: Context,
    private var arrayList: ArrayList<String>?,
    var type: Int,
    var lastPosition: Int
) : RecyclerView.Adapter<EmotionSelectedAdapter.ViewHolder>() {
    private var onItemClickListener: OnItemClickListener? = null
    /**
     * Starts at lastPosition; a value matching no index, such as -1, leaves every item unselected.
     */
    private var selectedPosition = lastPosition

    /**
     * Does not notify the adapter, so the list must be refreshed before the new selection shows.
     */
    fun setSelectedPosition(selectedPosition: Int) {
        this.selectedPosition = selectedPosition
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = when (type) {
            1 -> LayoutInflater.from(context).inflate(R.layout.item_emotion_level_selected, parent, false)
            2 -> LayoutInflater.from(context).inflate(R.layout.item_emotion_level_selected, parent, false)
            else -> LayoutInflater.from(context).inflate(R.layout.item_emotion_level_selected, parent, false)
        }
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        // Requires a non-null list; a null list throws here.
        return arrayList!!.size
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, @SuppressLint("RecyclerView") position: Int) {

        viewHolder.itemView.isSelected = selectedPosition == position
        viewHolder.name.text = arrayList?.get(position)
        if (selectedPosition == position) {
            // Type 2 shows only the selected text colour. For example, with position 3 selected,
            // type 1 shows the tag image and the selected colour there, while type 2 shows just
            // the colour.
            if (type == 2) {
                viewHolder.fistSelected.visibility = View.GONE
            } else {
                viewHolder.fistSelected.visibility = View.VISIBLE
            }
            viewHolder.name.setTextColor(ContextCompat.getColor(viewHolder.name.context, R.color.color_0082FF))
        } else {
            viewHolder.fistSelected.visibility = View.GONE
            viewHolder.name.setTextColor(ContextCompat.getColor(viewHolder.name.context, R.color.color_0A2233))
        }

        // The lambda captures the bind-time position and always passes 0 as the id.
        viewHolder.itemView.setOnClickListener {
            selectedPosition = position
            // A full refresh is needed because the previously selected row, wherever it is, must
            // also rebind to drop its highlight.
            notifyDataSetChanged()
            onItemClickListener?.onItemClick(viewHolder.name.text.toString(), 0, position)
        }

    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var name: TextView = itemView.findViewById(R.id.filterText)
        var fistSelected: ImageView = itemView.findViewById(R.id.iv_first_open_tag)
    }


    interface OnItemClickListener {
        fun onItemClick(selectedString: String, id: Int, position: Int)
    }
}
