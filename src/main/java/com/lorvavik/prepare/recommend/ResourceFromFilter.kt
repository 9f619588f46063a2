/*
 * Builds a single-choice source filter inside a given RecyclerView and exposes the id of the
 * chosen option. The constructor picks the option set by mode, then installs a vertical layout, a
 * one-dp divider and the FilterAdapter. The adapter holds the selected FromItem. A tap stores it,
 * redraws every row so only the matching row is marked selected, and passes its id to the
 * registered listener. resFilter moves the selection back to the first option without calling the
 * listener.
 */
package com.lorvavik.prepare.recommend

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorvavik.phone.commons.widgets.divider.RecycleViewItemDecoration
import com.lorvavik.prepare.R

class ResourceFromFilter(var recyclerView: RecyclerView, mode: Int = 1) {

    var filterAdapter: FilterAdapter

    init {
        val context = recyclerView.context
        val filterList = getFilterList(mode)
        filterAdapter = FilterAdapter(context, filterList)
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        RecycleViewItemDecoration().apply {
            setColorDrawable(ContextCompat.getColor(recyclerView.context, R.color.commonBgColor))
            setStrokeWidth(recyclerView.resources.getDimensionPixelOffset(R.dimen.dp_1))
            recyclerView.addItemDecoration(this)
        }
        recyclerView.adapter = filterAdapter
    }


    fun resFilter() {
        filterAdapter.restSelected()
    }

    fun setFormChangeLinstener(l: (Int) -> Unit) {
        filterAdapter.setFormChangeLinstener(l)
    }

    fun getFormSelected(): Int {
        // Returns the current option's id, e.g. 0 for the first entry of either mode until another
        // row is tapped.
        return filterAdapter.selected.id
    }

    /**
     * Mode 1 yields four options and mode 2 five, both starting with id 0. Any other mode yields
     * an empty list, and FilterAdapter then throws when it reads the first item as the default
     * selection.
     */
    private fun getFilterList(mode: Int): java.util.ArrayList<ResourceFromFilter.FromItem> {
        val formList: java.util.ArrayList<ResourceFromFilter.FromItem> = ArrayList()
        when (mode) {
            1 -> {
                formList.add(FromItem(0, "全部"))
                formList.add(FromItem(4, "我创建"))
                formList.add(FromItem(5, "我收藏"))
                formList.add(FromItem(6, "平台推荐"))
            }
            2 -> {
                formList.add(FromItem(0, "全部"))
                formList.add(FromItem(4, "我创建"))
                formList.add(FromItem(5, "我收藏"))
                formList.add(FromItem(1, "本校资源"))

                formList.add(FromItem(2, "本区资源"))
            }
        }
        return formList
    }

    data class FromItem(val id: Int, val name: String)

    class FilterAdapter(
        var context: Context,
        var arrayList: ArrayList<FromItem>
    ) :
        RecyclerView.Adapter<FilterAdapter.ViewHolder>() {

        /**
         * Starts on the first option, so the list must not be empty.
         */
        var selected = arrayList[0]
        private var linsnter: (Int) -> Unit = {}

        fun setFormChangeLinstener(l: (Int) -> Unit) {
            linsnter = l
        }

        /**
         * Redraws the rows but does not invoke the listener.
         */
        fun restSelected() {
            selected = arrayList[0]
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): ViewHolder {
            return LayoutInflater.from(context)
                .inflate(R.layout.layout_prepaer_filter_item, parent, false)
                .apply {
                    // The click reads the FromItem from the clicked view's tag, which
                    // onBindViewHolder writes on the name view.
                    setOnClickListener {
                        val fromItem = it.tag as FromItem
                        selected = fromItem
                        // A full rebind is needed so the previously selected row loses its
                        // selected state.
                        notifyDataSetChanged()
                        linsnter.invoke(selected.id)
                    }
                }
                .run {
                    ViewHolder(this)
                }
        }

        override fun getItemCount(): Int {
            return arrayList.size
        }

        override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
            viewHolder.name.text = arrayList[position].name
            viewHolder.name.tag = arrayList[position]
            // FromItem is a data class, so this compares id and name together.
            viewHolder.name.isSelected = arrayList[position] == selected
        }

        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var name: TextView

            init {
                name = itemView.findViewById(R.id.filterText)
            }
        }
    }
}
