/*
 * Builds the title bar and bottom submit area for a single-lesson resource detail screen, and
 * keeps a publish button and a count badge in step with a release list held by
 * DetailReleaseController. getTitleView wires the publish button to the controller and registers a
 * listener that redraws the badge and button whenever the list changes. That listener expects
 * addDetailContentOperation to have set submitLayout first. setDetail and onStart ask the
 * controller to check the stored id, and onDestroy unregisters the listener and drops the view
 * references.
 */
package com.lorvavik.prepare.recommend.lesson

import android.app.Activity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import com.lorvavik.commonbusiness.listeners.onBlockClick
import com.lorvavik.okaytitlebar.TitleBar
import com.lorvavik.phone.commons.resource.DetailManger
import com.lorvavik.phone.commons.resource.beans.Resource
import com.lorvavik.phone.commons.widgets.badge.TeacherBadge
import com.lorvavik.prepare.R
import com.lorvavik.prepare.detail.DetailReleaseController
import com.lorvavik.prepare.release.PublishTaskListActivity
import com.lorvavik.teacher.phone.widgets.library.toast.ToastCompat

/**
 * 备课详情--单课
 */
class PrepareLessonDetailStyle : DetailManger.IDetailViewStyle {
    /**
     * Its text and selected state show whether this resource is in the release list.
     */
    private var publishMenuView: TextView? = null
    private var detailReleaseController = DetailReleaseController()

    /**
     * Null until setDetail runs; until then a publish click only shows a loading toast.
     */
    private var resId: String? = null
    private var resource: Resource? = null
    /**
     * Anchor view for the badge that shows how many items are in the release list.
     */
    private var submitLayout: FrameLayout? = null

    /**
     * Defaults to a no-op, so the navigation click works even if setTitleClick is never called.
     */
    private var liftClickListener: ((View) -> Unit) = {}
    private var titleClickListener: ((View) -> Unit) = {}
    private var rightClickListener: ((View) -> Unit) = {}

    override fun onKeyDown(activity: Activity, keyCode: Int, event: KeyEvent?) {
        super.onKeyDown(activity, keyCode, event)
    }

    override fun setIsFavorite(id: String?, isFavorite: Boolean, value: Int?) {
        super.setIsFavorite(id, isFavorite, value)
    }

    /**
     * Title and bar can arrive in either order; the isInitialized checks let whichever comes
     * second apply the title.
     */
    private lateinit var titleBar: TitleBar
    private lateinit var titleName: String

    private fun checkTitleBarInit(): Boolean {
        return ::titleBar.isInitialized
    }

    private fun checkTitleInit(): Boolean {
        return ::titleName.isInitialized
    }

    override fun getTitleView(activity: Activity, parent: ViewGroup): View {

        // With attachToRoot true, inflate returns parent itself, so the lookups below search the
        // whole parent.
        val rootView: View = activity.layoutInflater.inflate(
            R.layout.layout_lesson_resource_detail_title,
            parent, true
        )

        publishMenuView = rootView.findViewById(R.id.publishMenuView)
        titleBar = rootView.findViewById(R.id.titleBar)

        publishMenuView!!.setOnClickListener {
            if (resource != null) {
                detailReleaseController.onChangeData(
                    activity,
                    resource!!
                )
            } else {
                ToastCompat.customToast(
                    it.context,
                    R.string.lesson_resource_loading
                )
            }
        }

        // The caller's callback runs before the activity is finished.
        titleBar.setNavigationClickListener {

            liftClickListener.invoke(it)

            activity.finish()
        }

        if (checkTitleInit()) {
            titleBar.setNavigationTitle(titleName)
        }

        // Example: a list of 3 ids shows badge "3" and marks the button released if resId is among
        // them; a null or empty list dismisses the badge and resets the button.
        detailReleaseController.setOnPublishListChangeListener { selectList ->
            val selectIdSize = selectList?.size ?: 0
            if (selectIdSize > 0) {
                TeacherBadge.showBadge(submitLayout!!, selectIdSize.toString())
                if (resId != null) {
                    onChangeReleaseState(detailReleaseController.isInReleaseList(resId!!, selectList))
                }
            } else {
                TeacherBadge.dismissBadge(submitLayout!!)
                onChangeReleaseState(false)
            }
        }

        return rootView
    }

    override fun setNavigationTitle(title: String) {
        titleName = title
        if (checkTitleBarInit()) {
            titleBar.setNavigationTitle(title)
        }
    }

    /**
     * Stores the id and data, then asks the controller to check this id.
     */
    override fun setDetail(id: String, data: Resource) {

        this.resId = id
        this.resId = id
        this.resource = data

        detailReleaseController.onCheck(id)

    }

    /**
     * Tapping the submit area opens the publish task list.
     */
    override fun addDetailContentOperation(activity: Activity, parent: ViewGroup) {
        val rootView = activity.layoutInflater.inflate(
            R.layout.layout_lesson_resource_detail_submit,
            parent, true
        )

        submitLayout = rootView.findViewById(R.id.submitLayout)
        submitLayout?.onBlockClick {
            PublishTaskListActivity.startActivity(it.context)
        }
    }

    override fun setTitleClick(
        liftClickListener: ((View) -> Unit),
        titleClickListener: ((View) -> Unit),
        rightClickListener: ((View) -> Unit)
    ) {
        this@PrepareLessonDetailStyle.liftClickListener = liftClickListener
        this@PrepareLessonDetailStyle.titleClickListener = titleClickListener
        this@PrepareLessonDetailStyle.rightClickListener = rightClickListener
    }

    /**
     * Re-runs the check each time the screen starts, skipped until setDetail has supplied an id.
     */
    override fun onStart() {
        if (resId != null) {
            detailReleaseController.onCheck(resId!!)
        }
    }

    /**
     * Switches the button label and selected state together, so both always match.
     */
    private fun onChangeReleaseState(isInRelease: Boolean) {
        publishMenuView?.run {
            text = context.getString(if (isInRelease) R.string.prepare_lessons_released else R.string.prepare_lessons_add_to_release)
            isSelected = isInRelease
        }
    }

    override fun onStop() {
    }

    /**
     * Removes the listener so the controller no longer calls into views that are being released.
     */
    override fun onDestroy() {
        detailReleaseController.removePublishListChangeListener()
        publishMenuView = null
        submitLayout = null
    }
}
