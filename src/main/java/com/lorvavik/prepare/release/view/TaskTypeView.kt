/*
 * A four-tab picker, inflated from layout_task_type, that restyles its tabs when one is tapped and
 * reports the chosen tab through a listener shared by every instance. The constants PREPARE to
 * EVALUATION link taps, the listener and selectPosition together. The forbiddenEvaluation flag,
 * also shared, blocks taps on the evaluation tab and gives it a forbidden look on each call to
 * selectPosition. After the first layout pass, the view adds left margins to three tab containers
 * when its measured width falls in a middle range.
 */
package com.lorvavik.prepare.release.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.lorvavik.prepare.R
import pulltorefresh.DensityUtil
import com.orhanobut.logger.Logger

class TaskTypeView : LinearLayout {

    /**
     * All three constructors run initView with the application context, so the layout is built the
     * same way however the view is created.
     */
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

    private fun initView(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.layout_task_type, this)

        // Width is zero until layout has run, so the check is posted to run after the first
        // measure and layout.
        post {
            val width = width
            // Between 200dp and 245dp wide, spread the spare space as left margins
            if (DensityUtil.dip2px(context, 245f) > width && DensityUtil.dip2px(
                    context,
                    200f
                ) < width
            ) {
                // Example: if 200dp converts to 400px and 245dp to 490px, a width of 460px gives
                // (460 - 400) / 4 = 15, so each of the three containers gets a 15px left margin;
                // the fraction is cut off by toInt.
                val space = (width - DensityUtil.dip2px(context, 200f)) / 4f
                setLayoutParams(findViewById(R.id.courseRl), space.toInt())
                setLayoutParams(findViewById(R.id.homeworkRl), space.toInt())
                setLayoutParams(findViewById(R.id.evaluationRl), space.toInt())
            }
            Logger.t("TaskTypeView")
                .d(
                    "width=${width}   height=${height}  ${
                        DensityUtil.dip2px(
                            context,
                            245f
                        )
                    }"
                )
        }

        // On these three tabs the listener is told first and the tab is styled after; the listener
        // is optional, so taps still restyle when it is null.
        findViewById<TextView>(R.id.prepare).setOnClickListener {
            onClickListener?.click(PREPARE)
            selectPosition(PREPARE)
        }

        findViewById<TextView>(R.id.course).setOnClickListener {
            onClickListener?.click(COURSE)
            selectPosition(COURSE)
        }

        findViewById<TextView>(R.id.homework).setOnClickListener {
            onClickListener?.click(HOMEWORK)
            selectPosition(HOMEWORK)
        }

        // A blocked evaluation tab does nothing at all; when enabled, it is styled before the
        // listener is called.
        findViewById<TextView>(R.id.evaluation).setOnClickListener {
            if (forbiddenEvaluation) return@setOnClickListener
            selectPosition(EVALUATION)
            onClickListener?.click(EVALUATION)
        }
    }


    /**
     * The cast to LinearLayout.LayoutParams only succeeds if the container's parent in the
     * inflated layout is a LinearLayout; otherwise it throws. Setting the params again makes the
     * view apply the new margin.
     */
    fun setLayoutParams(relativeLayout: RelativeLayout, marginLeft: Int) {
        val layoutParams = relativeLayout.layoutParams as LayoutParams
        layoutParams.leftMargin = marginLeft
        relativeLayout.layoutParams = layoutParams
    }


    /**
     * The matching tab gets selected_bg and the 0082FF color while the other three get normal_bg
     * and 0A2233. A value matching no constant leaves every tab unchanged, apart from the
     * evaluation override below.
     */
    fun selectPosition(position: Int) {
        if (position == PREPARE) {
            findViewById<TextView>(R.id.prepare).setBackgroundResource(R.drawable.prepare_lessons_release_task_selected_bg)
            findViewById<TextView>(R.id.prepare).setTextColor(resources.getColor(R.color.color_0082FF))


            findViewById<TextView>(R.id.course).setBackgroundResource(R.drawable.prepare_lessons_release_task_normal_bg)
            findViewById<TextView>(R.id.course).setTextColor(resources.getColor(R.color.color_0A2233))

            findViewById<TextView>(R.id.homework).setBackgroundResource(R.drawable.prepare_lessons_release_task_normal_bg)
            findViewById<TextView>(R.id.homework).setTextColor(resources.getColor(R.color.color_0A2233))

            findViewById<TextView>(R.id.evaluation).setBackgroundResource(R.drawable.prepare_lessons_release_task_normal_bg)
            findViewById<TextView>(R.id.evaluation).setTextColor(resources.getColor(R.color.color_0A2233))

        } else if (position == COURSE) {
            findViewById<TextView>(R.id.prepare).setBackgroundResource(R.drawable.prepare_lessons_release_task_normal_bg)
            findViewById<TextView>(R.id.prepare).setTextColor(resources.getColor(R.color.color_0A2233))


            findViewById<TextView>(R.id.course).setBackgroundResource(R.drawable.prepare_lessons_release_task_selected_bg)
            findViewById<TextView>(R.id.course).setTextColor(resources.getColor(R.color.color_0082FF))

            findViewById<TextView>(R.id.homework).setBackgroundResource(R.drawable.prepare_lessons_release_task_normal_bg)
            findViewById<TextView>(R.id.homework).setTextColor(resources.getColor(R.color.color_0A2233))

            findViewById<TextView>(R.id.evaluation).setBackgroundResource(R.drawable.prepare_lessons_release_task_normal_bg)
            findViewById<TextView>(R.id.evaluation).setTextColor(resources.getColor(R.color.color_0A2233))
        } else if (position == HOMEWORK) {
            findViewById<TextView>(R.id.prepare).setBackgroundResource(R.drawable.prepare_lessons_release_task_normal_bg)
            findViewById<TextView>(R.id.prepare).setTextColor(resources.getColor(R.color.color_0A2233))


            findViewById<TextView>(R.id.homework).setBackgroundResource(R.drawable.prepare_lessons_release_task_selected_bg)
            findViewById<TextView>(R.id.homework).setTextColor(resources.getColor(R.color.color_0082FF))

            findViewById<TextView>(R.id.course).setBackgroundResource(R.drawable.prepare_lessons_release_task_normal_bg)
            findViewById<TextView>(R.id.course).setTextColor(resources.getColor(R.color.color_0A2233))

            findViewById<TextView>(R.id.evaluation).setBackgroundResource(R.drawable.prepare_lessons_release_task_normal_bg)
            findViewById<TextView>(R.id.evaluation).setTextColor(resources.getColor(R.color.color_0A2233))
        } else if (position == EVALUATION) {
            findViewById<TextView>(R.id.prepare).setBackgroundResource(R.drawable.prepare_lessons_release_task_normal_bg)
            findViewById<TextView>(R.id.prepare).setTextColor(resources.getColor(R.color.color_0A2233))


            findViewById<TextView>(R.id.evaluation).setBackgroundResource(R.drawable.prepare_lessons_release_task_selected_bg)
            findViewById<TextView>(R.id.evaluation).setTextColor(resources.getColor(R.color.color_0082FF))

            findViewById<TextView>(R.id.course).setBackgroundResource(R.drawable.prepare_lessons_release_task_normal_bg)
            findViewById<TextView>(R.id.course).setTextColor(resources.getColor(R.color.color_0A2233))

            findViewById<TextView>(R.id.homework).setBackgroundResource(R.drawable.prepare_lessons_release_task_normal_bg)
            findViewById<TextView>(R.id.homework).setTextColor(resources.getColor(R.color.color_0A2233))
        }
        // Runs after any branch, so a blocked evaluation tab always ends with the forbidden look,
        // even when position is EVALUATION. Changing the flag alone does not repaint; the next
        // selectPosition call does.
        if (forbiddenEvaluation) {
            findViewById<TextView>(R.id.evaluation).setBackgroundResource(R.drawable.prepare_lessons_release_task_forbidden_bg)
            findViewById<TextView>(R.id.evaluation).setTextColor(resources.getColor(R.color.color_A7BDCD))
        }
    }



    /**
     * Companion members are shared by every TaskTypeView, so setting the listener or the flag on
     * one affects all of them.
     */
    companion object {
        var onClickListener: OnClickListener? = null


        /**
         * These are mutable vars; the click handlers and selectPosition compare against their
         * current values, so reassigning one changes which tab matches which code.
         */
        var PREPARE = 1
        var COURSE = 2
        var HOMEWORK = 3
        var EVALUATION = 4
        var forbiddenEvaluation: Boolean = false
    }


    interface OnClickListener {
        fun click(position: Int)
    }
}
