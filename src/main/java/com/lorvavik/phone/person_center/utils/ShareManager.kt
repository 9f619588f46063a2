/*
 * Drives class sharing: createQRInfo shows a loading indicator and asks ShareDialogUtil for a QR
 * code. On success it opens a ShareDiaLog with that code; on error it dismisses loading and toasts
 * the message. The companion also serves as the dialog's permission listener: it requests storage
 * write permission for the context saved by the last createQRInfo call and passes the result back
 * to the current dialog. Dialog and context live in companion fields, so only one share flow is
 * tracked at a time.
 */
package com.lorvavik.phone.person_center.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import com.lorvavik.phone.commons.widgets.dialogutil.dismissLoading
import com.lorvavik.phone.commons.widgets.dialogutil.showLoading
import com.lorvavik.phone.person_center.base.RequestPermissionListener
import com.lorvavik.phone.person_center.beans.QrBean
import com.lorvavik.phone.person_center.utils.permission.PermissionRequester
import com.lorvavik.phone.person_center.view.ShareDiaLog
import java.lang.ref.WeakReference

class ShareManager{
    companion object : RequestPermissionListener {
        private var shareDiaLog: ShareDiaLog? = null
        /**
         * Held weakly so the pending request does not keep the activity alive.
         */
        private var mContext: WeakReference<Context>? = null


        fun createQRInfo(
            context: WeakReference<Context>?,
            classId: Int,
            classCode: String
        ) {
            mContext = context
            showLoading(mContext?.get() as Activity)
            ShareDialogUtil.createQRInfo(classId, classCode,object :QrListener{
                override fun loadQrSuccess(qrBean: QrBean?) {
                    // If the activity is gone, the result is dropped without dismissing loading or
                    // opening the dialog.
                    val activity = mContext?.get() as? Activity ?: return
                    dismissLoading(activity)
                    shareMineClass(activity, qrBean)
                }
                override fun loadQrError(msg: String?) {
                    (mContext?.get() as? Activity)?.let { dismissLoading(it) }
                    toastOnNetworkError(msg)
                }
            })
        }


        private fun shareMineClass(
            context: Context,
            qrBean: QrBean?
        ) {
            // Any previous dialog is hidden and dropped first, so only one ShareDiaLog is tracked.
            if (shareDiaLog != null) {
                shareDiaLog!!.hideDialog()
                shareDiaLog = null
            }
            shareDiaLog = ShareDiaLog(context)
            shareDiaLog!!.setRequestPermissionListener(this)
            shareDiaLog!!.setShareData(qrBean)
            shareDiaLog!!.show()
        }

        override fun onRequestPermissionsResult(flag: Boolean) {
            shareDiaLog?.onRequestPermissionsResult(flag)
        }

        override fun requestPermission() {
            requestSystemPermiss(mContext?.get()!!)
        }
        private fun  requestSystemPermiss(context:Context){
            PermissionRequester.request(context as Activity, Manifest.permission.WRITE_EXTERNAL_STORAGE,grantedSuccess = { flag ->
                if (flag) {
                    onRequestPermissionsResult(true)
                } else {
                    onRequestPermissionsResult(false)
                }
            })
        }
    }
}
