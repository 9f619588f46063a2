/*
 * Provides two bottom pickers that report the user's choice through a callback: a two-item gender
 * menu and a subject wheel shown in a BottomPopDialog. The subject picker builds a list of names
 * in the same order as the subjects, so a wheel position can be used directly as an index into the
 * original list.
 */
package com.lorvavik.phone.person_center.register

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lorvavik.basic.library.widget.setOnClickListenerPreventFast
import com.lorvavik.phone.commons.views.dialog.BottomPopDialog
import com.lorvavik.phone.commons.views.dialog.BottomPopItemMenu
import com.lorvavik.phone.commons.widgets.Ext
import com.lorvavik.phone.commons.widgets.Roller
import com.lorvavik.phone.commons.widgets.dialogutil.dismiss2
import com.lorvavik.phone.person_center.R
import com.lorvavik.phone.person_center.register.bean.SubjectListResp

public fun showGenderSelectMenu(act: Activity, callback: (iSMale: Boolean) -> Unit) {
    BottomPopItemMenu.show(act, ArrayList<BottomPopItemMenu.ItemInfo>().also {
        it.add(BottomPopItemMenu.ItemInfo("男") {
            callback(true)
            return@ItemInfo true
        })
        it.add(BottomPopItemMenu.ItemInfo("女") {
            callback(false)
            return@ItemInfo true
        })
    })
}

public fun showSubjectsPopMenu(act: Activity,
                               index: Int,
                               list: List<SubjectListResp.Subject>,
                               maxTextSize: Float = 16f,
                               callback: (subject: SubjectListResp.Subject) -> Unit) {

    // Passing false with the decor view gives the layout its parent params without attaching it,
    // leaving the view free to be handed to BottomPopDialog.show.
    val view: View = LayoutInflater.from(act).inflate(
        R.layout.menu_teacher_subjects,
        act.window.decorView as ViewGroup,
        false
    )
    val data: ArrayList<String> = ArrayList(list.size)
    // A null subjectName becomes an empty row instead of being skipped, which keeps wheel index i
    // pointing at list element i.
    list.forEach { data.add(it.subjectName ?: "") }
    view.findViewById<Roller>(R.id.roller).set(data,
        Roller.ItemInfo().also {
            it.givenViewHeight = Ext.dp2px(220)
            it.maxTextColor = Color.parseColor("#222222")
            it.minTextColor = Color.parseColor("#bdbdbd")
            it.maxTextSize = maxTextSize
            it.minTextSize = 13f
        }, index)

    // The dialog may be null, so both buttons use safe calls, and in that case dismissing does
    // nothing.
    val dialog: Dialog? = BottomPopDialog.show(view, act)
    view.findViewById<TextView>(R.id.cancel).setOnClickListenerPreventFast {
        dialog?.dismiss2()
    }
    view.findViewById<TextView>(R.id.confirm).setOnClickListenerPreventFast {
        val i: Int = view.findViewById<Roller>(R.id.roller).currentSelectedIndex
        // For a negative index the callback is skipped, but the dialog is still dismissed below.
        if (i >= 0) {
            callback(list.get(i))
        }
        dialog?.dismiss2()
    }

}
