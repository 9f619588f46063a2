/*
 * Lists Resource items, each row showing a type icon, the resource name and a delete icon. Tapping
 * the delete icon removes the bound resource from the OkayCache store for Resource, using its id;
 * the adapter's own list is not touched by that handler.
 */
package com.lorvavik.prepare.release.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.lorvavik.cache.OkayCache
import com.lorvavik.phone.commons.resource.ResourceUtil
import com.lorvavik.phone.commons.resource.beans.Resource
import com.lorvavik.prepare.R
import com.lorvavik.teacher.phone.widgets.library.adapter.BaseViewAdapter
import com.lorvavik.teacher.phone.widgets.library.adapter.BaseViewHolder

class PublishTaskListAdapter(context: Context,items:List<Resource>?):BaseViewAdapter<Resource>(context, items) {
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): BaseViewHolder {
        return SimpleBaseViewHolder(inflateView(viewGroup, R.layout.item_publish_task_list_view))
    }

    override fun onBindViewHolder(baseViewHolder: BaseViewHolder, position: Int) {
        val viewHolder = baseViewHolder as SimpleBaseViewHolder
        val item = getItem(position)
        item?.let { it ->
            viewHolder.resourceIconView?.setImageResource(ResourceUtil.getResourceTypeIcon(it.fileType ?: "-1"))
            viewHolder.resourceNameView?.text = it.name

            viewHolder.deleteIconView?.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    // Uses the item captured at bind time, so the id deleted is that of the
                    // resource shown when this row was last bound.
                    OkayCache.op(Resource::class.java).delete(it.id)
                }
            })
        }
    }

    /**
     * Finds the icon, name and delete views once per holder; each field stays null if the layout
     * lacks that id.
     */
    class SimpleBaseViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var resourceIconView: ImageView? = null
        var  resourceNameView:TextView?=null
        var deleteIconView:ImageView?=null

        init {
            resourceIconView = itemView.findViewById(R.id.resourceIcon)
            resourceNameView = itemView.findViewById(R.id.resourceName)
            deleteIconView = itemView.findViewById(R.id.deleteIcon)

        }
    }
}
