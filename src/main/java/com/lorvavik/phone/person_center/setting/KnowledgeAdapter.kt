/*
 * Shows one row per Knowledge entry in a RecyclerView: the entry's accuracy as a whole percentage,
 * a subject name shared by all rows, and the entry's topic name. setData swaps in a new list and
 * subject name, and append adds entries to the current list; both redraw the whole list. After
 * each bind, the row height is set from how many lines the topic name wraps to.
 */
package com.lorvavik.phone.person_center.setting

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lorvavik.phone.person_center.R
import com.lorvavik.phone.person_center.beans.Knowledge

import kotlin.math.roundToInt

class KnowledgeAdapter(knowledges: ArrayList<Knowledge>?, subjectName: String) :
    RecyclerView.Adapter<KnowledgeAdapter.ViewHolder>() {
    private var knowledges: ArrayList<Knowledge>? = knowledges
    private var subjectName: String = subjectName
    /**
     * Captured from the first inflated row; the height adjustment in onBindViewHolder is skipped
     * while this is still null.
     */
    private var context: Context? = null

    fun setData(knowledges: ArrayList<Knowledge>, subjectName: String) {
        this.knowledges = knowledges
        this.subjectName = subjectName
        notifyDataSetChanged()
    }

    fun append(knowledges: List<Knowledge>) {
        // An adapter built with a null list gets an empty one here, so append works before any
        // setData call.
        if (this.knowledges == null) this.knowledges = ArrayList()
        this.knowledges?.let {
            it.addAll(knowledges)
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view =
            inflater.inflate(R.layout.item_fragment_tab, parent, false)
        this.context = view.context
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val knowledge = knowledges?.get(position)
        knowledge?.let {
            // analysis is a fraction held as text: "0.856" becomes 85.6 and rounds to 86 below,
            // and an empty string counts as 0.
            val analysis = if (it.analysis.isEmpty()) 0f else it.analysis.toFloat() * 100
            val str = holder.itemView.context.getString(R.string.average_correct)
            // The rounded integer fills the average_correct format string, and the percent sign is
            // added after formatting.
            holder.textView.text = String.format(str, analysis.roundToInt()) + "%"
            holder.subjectName.text = subjectName
            holder.topicName.text = it.kname
            // lineCount is only valid once the text has been laid out, so the check is posted; two
            // or more lines give dp_108, one line gives dp_84, and both branches set the height so
            // recycled rows never keep a stale value.
            holder.topicName.post {
                if (this.context != null) {
                    val layoutParams = holder.itemView.layoutParams
                    if (holder.topicName.lineCount > 1) {
                        layoutParams!!.height = context!!.resources.getDimensionPixelOffset(R.dimen.dp_108)
                    } else {
                        layoutParams!!.height = context!!.resources.getDimensionPixelOffset(R.dimen.dp_84)
                    }
                    holder.itemView.layoutParams = layoutParams
                }
            }
        }
    }


    override fun getItemCount(): Int {
        // A null list shows no rows.
        return if (knowledges != null) knowledges!!.size else 0
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var textView: TextView = view.findViewById<View>(R.id.tv_accuracy_rate) as TextView
        var subjectName: TextView = view.findViewById(R.id.tv_subject_name)
        var topicName: TextView = view.findViewById(R.id.tv_topic_name)

    }
}
