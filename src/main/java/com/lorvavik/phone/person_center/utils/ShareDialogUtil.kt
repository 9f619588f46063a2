/*
 * Requests a class QR code from the server with OkGo and reports the outcome to a QrListener.
 * createQRInfo posts the JSON built by getQrParams, with the account token header and the shared
 * cancel tag. The callback turns an empty body or missing data into an error and maps exceptions
 * to a message. The listener is optional, so a null listener just drops the result.
 */
package com.lorvavik.phone.person_center.utils

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.lorvavik.phone.commons.account.AccountManger
import com.lorvavik.phone.commons.net.convert.JsonCallback
import com.lorvavik.phone.commons.net.exception.ExceptionHandle
import com.lorvavik.phone.commons.net.exception.ServerException
import com.lorvavik.phone.commons.net.model.BaseResponseWrapper
import com.lorvavik.phone.person_center.beans.QrBean
import com.lorvavik.phone.person_center.net.Urls
import org.json.JSONException
import org.json.JSONObject

class ShareDialogUtil{

    companion object {
        /**
         * hashCode() here is the companion object's and is computed once, so every request carries
         * the same tag and one OkGo cancelTag call stops all pending QR requests.
         */
        private val cancelTag = "${hashCode()}_ShareDialogUtil"
        fun getCancelTag():String = cancelTag

        /**
         * 获取二维码
         */
        fun createQRInfo(classId: Int, classCode: String, qrListener: QrListener?) {
            OkGo
                .post<BaseResponseWrapper<QrBean>>(Urls.User.TOOLKIT_QR_CREATE)
                .tag(getCancelTag())
                .upJson(getQrParams(classId, classCode))
                .headers("token", AccountManger.getToken())
                .execute(object :JsonCallback<BaseResponseWrapper<QrBean>>(){
                    override fun onSuccess(response: Response<BaseResponseWrapper<QrBean>>?) {
                        // A null body or null data counts as a failure and reports the server
                        // message, or an empty string when there is none.
                        if(response!!.body() == null || response.body().getData() == null){
                            qrListener?.loadQrError( ""+(response.body()?.message ?: ""))
                        }else{
                            qrListener?.loadQrSuccess(response.body().getData())
                        }
                    }

                    override fun onError(response: Response<BaseResponseWrapper<QrBean>>?) {
                        val e: Throwable? = response!!.exception
                        // A ServerException carries its own display message, so it bypasses
                        // ExceptionHandle.
                        if (e is ServerException) {
                            qrListener?.loadQrError("" + e.displayMessage)
                        } else {
                            val errorMessage = ExceptionHandle.handleException(e)
                            // Codes 1002, 1003 and 1004 report a network message; any other
                            // failure code reports its display message.
                            when (errorMessage.code) {
                                1002, 1003, 1004 -> {
                                    //客户端无法连接服务器（包括网络没开或者断网，服务器不可达等情况）
                                    qrListener?.loadQrError("网络不给力")
                                }
                                else -> {
                                    qrListener?.loadQrError("" + errorMessage.displayMessage)
                                }
                            }
                        }
                    }
                })
        }

        /**
         * 二维码参数
         */
        private fun getQrParams(classId: Int, classCode: String): String {
            // Any JSONException is printed, and the fields added so far are still returned.
            val params = JSONObject()
            try {
                //班级id
                params.put("classId", classId)
                //过期时间
                params.put("expireAt", 0)
                //二维码里包含的内容
                val extra = JSONObject()
                extra.put("classId", classId)
                extra.put("teacherId", AccountManger.getUid())
                extra.put("classCode", classCode)
                // extra is serialized to a string first, so the server receives it as a JSON
                // string field, not as a nested object.
                params.put("extra", extra.toString())
                //高度
                params.put("height", 200)
                //宽度
                params.put("width", 200)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            // For classId 5 and classCode AB, the result holds classId 5, expireAt 0, an extra
            // string with classId, teacherId and classCode, and height and width of 200.
            return params.toString()
        }
    }
}
