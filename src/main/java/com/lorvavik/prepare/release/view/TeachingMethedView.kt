/*
 * A two-option picker, inflated from layout_teaching_methed, for a face course or a remote course.
 * A tap calls the listener shared by every instance, then restyles both options through
 * selectPosition. showRemote can remove the remote option from the layout entirely.
 */
package com.lorvavik.prepare.release.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.lorvavik.prepare.R

class TeachingMethedView : LinearLayout {

    constructor(context: Context) : super(context, null) {
        initView(context.applicationContext)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0) {
        initView(context.applicationContext)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView(context.applicationContext)
    }

    /**
     * Same inflate-and-wire steps as in TaskTypeView, built here from the application context.
     */
    private fun initView(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.layout_teaching_methed, this)


        // onClickListener is lateinit, so it must be set before the first tap, or the tap throws
        // UninitializedPropertyAccessException.
        findViewById<TextView>(R.id.faceCourse).setOnClickListener {
            onClickListener.click(FACE_COURSE)
            selectPosition(FACE_COURSE)
        }

        findViewById<TextView>(R.id.remoteCourse).setOnClickListener {
            onClickListener.click(REMOTE_COURSE)
            selectPosition(REMOTE_COURSE)
        }
    }


    /**
     * The chosen option gets selected_bg and 0082FF and the other gets normal_bg and 0A2233; any
     * other value changes nothing.
     */
    fun selectPosition(position: Int) {
        if (position == FACE_COURSE) {
            findViewById<TextView>(R.id.faceCourse).setBackgroundResource(R.drawable.prepare_lessons_release_task_selected_bg)
            findViewById<TextView>(R.id.faceCourse).setTextColor(resources.getColor(R.color.color_0082FF))

            findViewById<TextView>(R.id.remoteCourse).setBackgroundResource(R.drawable.prepare_lessons_release_task_normal_bg)
            findViewById<TextView>(R.id.remoteCourse).setTextColor(resources.getColor(R.color.color_0A2233))

        } else if (position == REMOTE_COURSE) {
            findViewById<TextView>(R.id.faceCourse).setBackgroundResource(R.drawable.prepare_lessons_release_task_normal_bg)
            findViewById<TextView>(R.id.faceCourse).setTextColor(resources.getColor(R.color.color_0A2233))

            findViewById<TextView>(R.id.remoteCourse).setBackgroundResource(R.drawable.prepare_lessons_release_task_selected_bg)
            findViewById<TextView>(R.id.remoteCourse).setTextColor(resources.getColor(R.color.color_0082FF))

        }
    }


    /**
     * GONE removes the remote option from the layout so it takes no space, and VISIBLE shows it
     * again.
     */
    fun showRemote(remotePermission: Boolean) {
        findViewById<TextView>(R.id.remoteCourse).visibility = if (remotePermission) View.VISIBLE else View.GONE
    }


    /**
     * Shared by every instance; FACE_COURSE and REMOTE_COURSE are mutable, and the click handlers
     * and selectPosition compare against their current values.
     */
    companion object {
        lateinit var onClickListener: OnClickListener
        var FACE_COURSE = 1
        var REMOTE_COURSE = 2
    }


    interface OnClickListener {
        fun click(position: Int)
    }

}
