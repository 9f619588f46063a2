/*
 * A title-bar style for a resource detail screen. It inflates a title layout into the given
 * parent. Its back button runs the left listener and then finishes the activity, and its
 * cast-screen icon runs the right listener and then opens CastScreenSetActivity. The navigation
 * title can be set before or after inflation, because it is kept in titleName and applied when the
 * bar is created. onDestroy resets the listeners to no-ops and releases the title bar.
 */
package com.lorvavik.prepare.recommend.startclass

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.lorvavik.okaytitlebar.TitleBar
import com.lorvavik.phone.commons.resource.DetailManger
import com.lorvavik.phone.commons.resource.beans.Resource
import com.lorvavik.prepare.R
import com.lorvavik.prepare.release.CastScreenSetActivity

class StartClassDetailStyle : DetailManger.IDetailViewStyle {
    private var titleBar: TitleBar? = null
    private var titleName: String? = null
    private var liftClickListener: (View) -> Unit = {}
    private var titleClickListener: (View) -> Unit = {}
    private var rightClickListener: (View) -> Unit = {}

    override fun onStart() {

    }

    override fun onStop() {

    }

    override fun getTitleView(activity: Activity, parent: ViewGroup): View {
        // With attachToRoot true, inflate returns parent itself rather than the layout's root, so
        // the lookups below search the whole parent.
        val titleView = activity.layoutInflater.inflate(
            R.layout.layout_class_resource_detail_title,
            parent, true
        )

        val titleBar: TitleBar = titleView.findViewById(R.id.titleBar)
        // The caller's listener runs before finish, so it still sees a live activity.
        titleBar.setNavigationClickListener {
            liftClickListener(it)
            activity.finish()
        }
        // Applies a title that was set before this view existed.
        titleName?.let { titleBar.setNavigationTitle(it) }
        this.titleBar = titleBar
        val ivCastScreen: ImageView = titleView.findViewById(R.id.iv_cast_screen)
        ivCastScreen.setOnClickListener {
            rightClickListener(it)
            activity.startActivity(Intent(activity, CastScreenSetActivity::class.java))
        }
        return titleView
    }

    override fun addDetailContentOperation(activity: Activity, parent: ViewGroup) {

    }

    override fun onDestroy() {
        liftClickListener = {}
        titleClickListener = {}
        rightClickListener = {}
        titleBar = null
    }

    override fun setDetail(id: String, resource: Resource) {
    }

    override fun setNavigationTitle(title: String) {
        titleName = title
        // Before getTitleView or after onDestroy, titleBar is null and the title is only stored.
        titleBar?.setNavigationTitle(title)
    }

    override fun setTitleClick(
        liftClickListener: (View) -> Unit,
        titleClickListener: (View) -> Unit,
        rightClickListener: (View) -> Unit
    ) {
        // These listeners only add to the built-in actions: back still finishes the activity and
        // the cast icon still opens its screen.
        this.liftClickListener = liftClickListener
        this.titleClickListener = titleClickListener
        this.rightClickListener = rightClickListener
    }
}
