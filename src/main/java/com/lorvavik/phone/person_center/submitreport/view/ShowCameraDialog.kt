/*
 * Wraps a top-anchored dialog that offers two actions for a published item. The take-camera action
 * asks AnswerCradDetailPresenter for answer card detail and shows a loading layer. The presenter
 * replies through getAnswerCardDetailSuccess or getAnswerCardDetailFail, and a card with pages
 * launches another screen by intent action. The look-answer action opens AnswerCardStatusActivity.
 * Dismissing the dialog destroys the presenter, resets the loading layer and asks the host to
 * update its red point.
 */
package com.lorvavik.phone.person_center.submitreport.view

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast

import com.lorvavik.phone.commons.widgets.dialogutil.DialogUtil
import com.lorvavik.phone.person_center.R
import com.lorvavik.phone.person_center.submitreport.bean.AnswerCardInfo

class ShowCameraDialog(activity: SubmitReportActivity, publishId:String,resId:Int) : IAnswerCardBaseView {

    /**
     * Hides the loading layer so the take-camera button accepts taps again; the dialog stays open
     * and shows the message as a toast.
     */
    override fun getAnswerCardDetailFail(errorMsg: String) {
        rlLoading.visibility = View.INVISIBLE
        Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show()
    }

    var activity: Activity
    var view: View
    var dialogUtil: DialogUtil
    val flTakeCamera:FrameLayout
    val flLookAnswer:FrameLayout
    var  ivRed : ImageView
    /**
     * Its visibility also serves as the pending-request flag: while it is VISIBLE, take-camera
     * taps are ignored.
     */
    var  rlLoading : RelativeLayout
    var answerCradDetailPresenter: AnswerCradDetailPresenter

    var iOpenListener: IOpenListener? = null

    var publishId:String? = null
    var resId:Int? = null

    init {
        this.activity = activity
        view = LayoutInflater.from(activity).inflate(R.layout.dialog_camera_answer,null)
        dialogUtil = DialogUtil(this.activity, true, view, Gravity.TOP,0.4f)
        flTakeCamera = view.findViewById<FrameLayout>(R.id.flTakeCamera)
        flLookAnswer = view.findViewById<FrameLayout>(R.id.flLookAnswer)
        ivRed = view.findViewById<ImageView>(R.id.ivRed)
        rlLoading = view.findViewById<RelativeLayout>(R.id.rlLoading)
        rlLoading.visibility = View.INVISIBLE
        answerCradDetailPresenter = AnswerCradDetailPresenter(this,this.activity)
        this.publishId = publishId
        this.resId = resId

        flTakeCamera.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                if(rlLoading.visibility == View.VISIBLE){
                    return
                }
                answerCradDetailPresenter.getCameraDetail(publishId,resId)

                rlLoading.visibility = View.VISIBLE
            }

        })

        flLookAnswer.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Inside init, activity names the SubmitReportActivity constructor parameter. So
                // publishId and resId are read from the activity, not from this dialog's fields,
                // and a null value there throws.
                AnswerCardStatusActivity.startAnswerCardActivity(activity,activity.publishId!!,activity.resId!!,"2")

                dismiss()
            }

        })



        // A tap on the root layout that no child consumes closes the dialog.
        view.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                dismiss()
            }

        })

        // Runs on each dismissal, including the one after a successful launch.
        dialogUtil.setOnDismissListener(object : DialogInterface.OnDismissListener{
            override fun onDismiss(dialog: DialogInterface?) {
                answerCradDetailPresenter.onDestroy()
                rlLoading.visibility = View.INVISIBLE
                activity.updateRedPoint()

            }

        })

    }


    /**
     * Does nothing if the dialog is already showing. A totalNum above zero shows the red dot, so 3
     * shows it and 0 hides it.
     */
    fun show(totalNum: Int) {
        if (!dialogUtil.isShowing()) {
            if(totalNum > 0){
                ivRed.visibility = View.VISIBLE
            }else {
                ivRed.visibility = View.INVISIBLE
            }

            dialogUtil.show()
        }
    }


    public fun dismiss() {
        if (dialogUtil.isShowing()) {
            dialogUtil.dismiss()
        }
    }
    interface IOpenListener {
        fun openCamera()
    }

    override fun getAnswerCardDetailSuccess(info: AnswerCardInfo) {
        rlLoading.visibility = View.INVISIBLE

        // A card with zero pages only raises a toast and leaves the dialog open. Otherwise the
        // other screen is started and the dialog closes.
        if(info.pageCount == 0){
            Toast.makeText(activity, activity.getString(R.string.empty_answer_card_info), Toast.LENGTH_SHORT).show();

        }else{
            doAction(info)
            dismiss()
        }
    }

    private fun doAction(info: AnswerCardInfo) {
        // Implicit intent resolved by its action string. resId is sent as a String, while count
        // stays an Int.
        val intent = Intent("oktphone.person.ocr.tack.pic.sdk")
        intent.putExtra("count", info.pageCount)
        intent.putExtra("publishId", publishId)
        intent.putExtra("resId", resId.toString())
        activity.startActivity(intent)
    }
}
