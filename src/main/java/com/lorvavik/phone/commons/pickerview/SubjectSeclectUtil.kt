/*
 * Shows a single-column options picker of subject names over an activity's decor view and reports
 * the chosen row index to a SubjectSelectListener. showSubjectView builds the styled picker, loads
 * the list, preselects a row and shows it. Only the first-column index reaches the listener.
 */
package com.lorvavik.phone.commons.pickerview

import android.app.Activity
import android.graphics.Color
import android.widget.FrameLayout

/**
 * 选择学科
 */
object SubjectSeclectUtil {

    fun showSubjectView(
        activity: Activity,
        index: Int,
        subjects: List<String>,
        listener: SubjectSelectListener
    ) {
        // An empty list returns before any view work, so the listener is never called.
        if (subjects.isNullOrEmpty()) {
            return
        }
        // The cast expects the decor view to be a FrameLayout; a null window or another view type
        // makes the cast throw.
        val mDecorView = activity.window?.decorView as FrameLayout
        val pvOptions = OptionsPickerView.Builder(activity,
            mDecorView,
            OptionsPickerView.OnOptionsSelectListener { options1, option2, options3, v ->
                listener?.selectOk(options1)
            })
            .setTitleText("学科")
            .setTitleColor(Color.parseColor("#666666"))
            .setTitleSize(16)
            .setDividerColor(Color.parseColor("#EEEEEE"))
            .setContentTextSize(16)
            .setTextColorOut(Color.parseColor("#999999"))
            .setTextColorCenter(Color.parseColor("#444444"))
            .setSubmitText(activity.resources.getString(com.lorvavik.phone.commons.R.string.pickerview_confirm_text))
            .setSubmitColor(Color.parseColor("#0082FF"))
            .setCancelText(activity.resources.getString(com.lorvavik.phone.commons.R.string.pickerview_cancel_text))
            .setCancelColor(Color.parseColor("#444444"))
            .setOutSideCancelable(false).setShowCancelButton(true)
            .build()

        pvOptions.setPicker(subjects)
        // An index of -1, or one at or past the list size (e.g. 5 for three subjects), selects row
        // 0 instead.
        if (index != -1 && index < subjects.size) {
            pvOptions.setSelectOptions(index)
        } else {
            pvOptions.setSelectOptions(0)
        }
        pvOptions.show()
    }
}
