/*
 * Supplies the title bar for a resource detail screen through DetailManger's view-style interface.
 * getTitleView inflates the title layout into the parent. It then wires the navigation button to
 * the stored left callback and closes the activity. setTitleClick stores three callbacks, but only
 * the left one is used here. onDestroy resets all three to no-ops, and the other hooks are empty
 * or defer to the interface defaults.
 */
package com.lorvavik.prepare.detail

import android.app.Activity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup

import com.lorvavik.okaytitlebar.TitleBar
import com.lorvavik.phone.commons.resource.DetailManger
import com.lorvavik.phone.commons.resource.beans.Resource
import com.lorvavik.prepare.R

class DetailStyle : DetailManger.IDetailViewStyle {

    /**
     * These start as no-ops, so navigation works before setTitleClick is called.
     */
    private var liftClickListener: (view: View) -> Unit = {}
    private var titleClickListener: (view: View) -> Unit = {}
    private var rightClickListener: (view: View) -> Unit = {}

    override fun onKeyDown(activity: Activity, keyCode: Int, event: KeyEvent?) {
        super.onKeyDown(activity, keyCode, event)
    }

    override fun setDetail(id: String, resource: Resource) {

    }

    override fun setIsFavorite(id: String?, isFavorite: Boolean, value: Int?) {
        super.setIsFavorite(id, isFavorite, value)
    }

    override fun getTitleView(activity: Activity, parent: ViewGroup): View {
        // With attachToRoot true, inflate returns the parent itself, so the lookup below searches
        // the whole parent.
        val titleView =
                activity.layoutInflater.inflate(
                        R.layout.layout_resource_detail_title,
                        parent,
                        true
                )
        val titleBar =
                titleView.findViewById<TitleBar>(R.id.titleBar)

        // The callback runs before finish, while the activity is still open.
        titleBar.setNavigationClickListener(View.OnClickListener { view ->
            liftClickListener.invoke(view)
            activity.finish()
        })
        return titleView
    }

    override fun setTitleClick(
            liftClickListener: (view: View) -> Unit,
            titleClickListener: (view: View) -> Unit,
            rightClickListener: (view: View) -> Unit
    ) {
        this.liftClickListener = liftClickListener
        this.titleClickListener = titleClickListener
        this.rightClickListener = rightClickListener
    }

    /**
     * Swapping in no-ops drops the references to the caller's lambdas.
     */
    override fun onDestroy() {
        liftClickListener = {}
        titleClickListener = {}
        rightClickListener = {}
    }

    override fun onStop() {

    }

    override fun onStart() {
    }

    override fun setNavigationTitle(title: String) {
    }

    override fun addDetailContentOperation(activity: Activity, parent: ViewGroup) {
    }
}
