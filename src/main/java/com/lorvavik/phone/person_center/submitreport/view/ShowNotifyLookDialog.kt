/*
 * Shows a dialog pinned to the top of the screen, built from the notify_answer_card_finish layout,
 * and keeps two first-open flags in the "config" shared preferences. Each isFirstOpen* check
 * returns true until its matching set* call stores false. Tapping tvIKonw writes the finish flag.
 * show and dismiss check isShowing first, so repeated calls do nothing.
 */
package com.lorvavik.phone.person_center.submitreport.view

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.lorvavik.phone.commons.helper.SharedPrefHelper
import com.lorvavik.phone.commons.widgets.dialogutil.DialogUtil
import com.lorvavik.phone.person_center.R

class ShowNotifyLookDialog(activity: Activity) {

    lateinit var activity: Activity
    lateinit var dialogUtil: DialogUtil
    lateinit var view: View

    lateinit var tvIKonw:TextView
    init {
        this.activity = activity
        view = LayoutInflater.from(activity).inflate(R.layout.notify_answer_card_finish,null)
        dialogUtil = DialogUtil(activity, true, view, Gravity.TOP)
        tvIKonw = view.findViewById(R.id.tvIKonw)
        tvIKonw.setOnClickListener {
            // Stores false under the finish key only, so isFirstOpenFinish returns false from then
            // on while the unfinish flag is left as it was.
            setIKnowFinishAlready(activity)
        }
    }

    fun show(){
        if(!dialogUtil.isShowing()){
            dialogUtil.show()
        }
    }

    fun dismiss(){
        if(dialogUtil.isShowing()){
            dialogUtil.dismiss()
        }
    }

    companion object{

        var IS_FIRST_OEPN_ANSWER_CARD_FINISH = "is_first_open_answer_card_finish"
        var IS_FIRST_OEPN_ANSWER_CARD_UNFINISH = "is_first_open_answer_card_unfinish"

        fun isFirstOpenFinish(context: Context):Boolean{
            // Defaults to true when the key has never been written, so before any set call the
            // check reports a first open.
            return SharedPrefHelper.getValue(context, "config", IS_FIRST_OEPN_ANSWER_CARD_FINISH, true)
        }

        fun setIKnowFinishAlready(context: Context) {
            SharedPrefHelper.setValue(context, "config", IS_FIRST_OEPN_ANSWER_CARD_FINISH, false)
        }

        fun isFirstOpenUnFinish(context: Context):Boolean{
            return SharedPrefHelper.getValue(context, "config", IS_FIRST_OEPN_ANSWER_CARD_UNFINISH, true)
        }

        fun setIKnowUnFinishAlready(context: Context) {
            SharedPrefHelper.setValue(context, "config", IS_FIRST_OEPN_ANSWER_CARD_UNFINISH, false)
        }
    }
}
