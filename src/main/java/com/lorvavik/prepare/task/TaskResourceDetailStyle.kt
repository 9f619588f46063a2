/*
 * Supplies the title bar for the resource detail screen opened from a task. The title is stored in
 * titleName, so setNavigationTitle takes effect whether it is called before or after getTitleView
 * creates the bar. The other lifecycle and content hooks do nothing.
 */
package com.lorvavik.prepare.task

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.lorvavik.okaytitlebar.TitleBar
import com.lorvavik.phone.commons.resource.DetailManger
import com.lorvavik.phone.commons.resource.beans.Resource
import com.lorvavik.prepare.R

class TaskResourceDetailStyle : DetailManger.IDetailViewStyle {

    /**
     * Null until getTitleView runs, so earlier title updates are only stored.
     */
    private var titleBar: TitleBar? = null

    private var titleName: String? = null

    override fun getTitleView(activity: Activity, parent: ViewGroup): View {
        // With attachToRoot true the call returns parent itself, so findViewById searches all of
        // parent and parent is returned.
        val inflate = activity.layoutInflater.inflate(R.layout.layout_task_resource_detail_title, parent, true)
        val titleBar = inflate.findViewById<TitleBar>(R.id.titleBar)
        // Runs the stored callback, which is a no-op by default, and then finishes the activity.
        titleBar.setNavigationClickListener {
            liftClickListener.invoke(it)
            activity.finish()
        }
        // Applies a title set before the view existed, such as the one TaskDetailActivity sets.
        this.titleName?.let {
            titleBar.setNavigationTitle(it)
        }
        this.titleBar = titleBar
        return inflate
    }

    private var liftClickListener: (View) -> Unit = {}

    override fun setNavigationTitle(title: String) {
        this.titleName = title
        titleBar?.setNavigationTitle(title)
    }

    override fun setDetail(id: String, resource: Resource) {
        // A null resource name leaves the current title.
        resource.name?.let { setNavigationTitle(it) }
    }

    override fun setTitleClick(liftClickListener: (View) -> Unit, titleClickListener: (View) -> Unit, rightClickListener: (View) -> Unit) {

    }

    override fun onDestroy() {
    }

    override fun onStart() {
    }

    override fun onStop() {
    }

    override fun addDetailContentOperation(activity: Activity, parent: ViewGroup) {
    }

}
