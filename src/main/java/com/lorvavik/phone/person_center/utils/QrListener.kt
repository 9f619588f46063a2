/*
 * Callback pair through which a QR request reports its data or an error message.
 */
package com.lorvavik.phone.person_center.utils

import com.lorvavik.phone.person_center.beans.QrBean

interface QrListener {
    /**
     *加载成功
     */
    fun loadQrSuccess(qrBean: QrBean?)

    /**
     *加载失败
     */
    fun loadQrError(msg: String?)
}
