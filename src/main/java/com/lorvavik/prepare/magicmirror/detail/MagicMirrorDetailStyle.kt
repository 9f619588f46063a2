/*
 * Supplies the title bar for a resource detail screen and starts that screen for a magic mirror
 * resource. The companion builds a Resource, passes a configured style instance to
 * DetailManger.setDetailTitle, then starts the activity through ResourceUtil. A title set before
 * the bar is inflated is kept in titleName and applied when getTitleView runs. The back listener
 * from setTitleClick runs before the activity finishes, and onDestroy clears both the bar and the
 * listener.
 */
package com.lorvavik.prepare.magicmirror.detail

import android.app.Activity
import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import com.lorvavik.okaytitlebar.TitleBar
import com.lorvavik.phone.commons.account.AccountManger
import com.lorvavik.phone.commons.resource.DetailManger
import com.lorvavik.phone.commons.resource.ResourceUtil
import com.lorvavik.phone.commons.resource.beans.Resource
import com.lorvavik.prepare.R

class MagicMirrorDetailStyle : DetailManger.IDetailViewStyle {
    private var titleBar: TitleBar? = null
    /**
     * Holds the last title so it can be applied to a bar inflated after setNavigationTitle was
     * called.
     */
    private var titleName: String? = null
    private var liftClickListener: (View) -> Unit = {}

    override fun getTitleView(activity: Activity, parent: ViewGroup): View =
        activity.layoutInflater.inflate(R.layout.layout_resource_detail_title, parent, true)
            .apply {
                val bar = findViewById<TitleBar>(R.id.titleBar)
                titleBar = bar
                // If the layout has no titleBar, neither the back handler nor the cached title is
                // applied.
                if (bar != null) {
                    bar.setNavigationClickListener {
                        // The caller's callback runs first, then the activity is always finished.
                        liftClickListener.invoke(it)
                        activity.finish()
                    }

                    titleName?.let { changeViewTitle(it) }
                }
            }


    override fun onKeyDown(activity: Activity, keyCode: Int, event: KeyEvent?) {
        super.onKeyDown(activity, keyCode, event)
    }

    override fun setNavigationTitle(title: String) {
        titleName = title
        changeViewTitle(title)
    }

    private fun changeViewTitle(title: String) {
        titleBar?.setNavigationTitle(title)
    }

    override fun onStart() {
    }

    override fun setDetail(id: String, resource: Resource) {}

    /**
     * Only the left listener is stored; the title and right listeners are not used here.
     */
    override fun setTitleClick(
        liftClickListener: (View) -> Unit,
        titleClickListener: (View) -> Unit,
        rightClickListener: (View) -> Unit
    ) {
        this.liftClickListener = liftClickListener
    }

    override fun addDetailContentOperation(activity: Activity, parent: ViewGroup) {}
    override fun setIsFavorite(id: String?, isFavorite: Boolean, index: Int?) {
        super.setIsFavorite(id, isFavorite, index)
    }

    override fun onStop() {
    }

    override fun onDestroy() {
        // Dropping the bar and resetting the listener keeps this style from holding views or
        // callbacks after destroy.
        titleBar = null
        liftClickListener = {}
    }

    companion object {
        fun startResourceDetailActivity(
            context: Context,
            resId: String,
            resType: Int,
            fileType: String?,
            resourceName: String?
        ) {
            val resource = Resource().apply {
                this.resId = resId
                this.resType = resType
                this.fileType = fileType
                fromType = 4
                uid = AccountManger.uid
                this.name = resourceName
            }
            // The title is set before the view exists, so it goes into titleName and is applied
            // when getTitleView inflates the bar.
            DetailManger.setDetailTitle(MagicMirrorDetailStyle().apply {
                setNavigationTitle(
                    context.getString(
                        if (ResourceUtil.isExercise(resType, fileType))
                            R.string.prepare_lessons_exercise_detail
                        else
                            R.string.prepare_lessons_resource_detail
                    )
                )
            })
            ResourceUtil.startActivity(context, resource)
        }
    }
}
