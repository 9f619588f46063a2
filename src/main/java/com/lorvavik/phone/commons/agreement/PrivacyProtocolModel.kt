/*
 * Fetches the latest privacy protocol details from the server and records them through
 * PrivacyProtocolStorage. pullProtocolVersion sends the locally stored version. On a response it
 * keeps or resets the update status, then stores the server's version.
 */
package com.lorvavik.phone.commons.agreement

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.lorvavik.phone.commons.account.AccountManger
import com.lorvavik.phone.commons.net.convert.JsonCallback
import com.lorvavik.phone.commons.net.model.BaseResponseWrapper
import com.lorvavik.phone.commons.net.urls.OKUrls
import org.json.JSONObject

object PrivacyProtocolModel {

    private const val PRIVACY_PROTOCOL_CONFIG = "SEPARATE_CONFIRM_PROTOCOL"

    private fun getAgreementUpdateInfo(success: (AgreementUpdateResponse?) -> Unit) {
        val url = "${OKUrls.app_domain}api/t_app/user/agreement"
        // A missing token or uid is sent as an empty string, and the request is still made.
        val token = AccountManger.token ?: ""
        val uid = AccountManger.uid ?: ""
        val jsonObject = JSONObject()
        val jsonData = JSONObject()
        jsonData.put("uid", uid)
        jsonData.put("token", token)
        jsonData.put("flag", PRIVACY_PROTOCOL_CONFIG)
        jsonData.put("version", PrivacyProtocolStorage.getPrivacyProtocolVersion() ?: "0")
        jsonData.put("needData", 1)
        jsonData.put("productId", 4)
        jsonObject.put("data", jsonData)
        // Only onSuccess is overridden here, and it calls back only when the body has data, so the
        // callback never receives null from this path.
        OkGo.post<BaseResponseWrapper<AgreementUpdateResponse>>(url)
            .tag(url)
            .headers("token", token)
            .upJson(jsonObject)
            .execute(object : JsonCallback<BaseResponseWrapper<AgreementUpdateResponse>>() {
                override fun onSuccess(response: Response<BaseResponseWrapper<AgreementUpdateResponse>>?) {
                    val responseData = response?.body()
                    if (responseData?.data != null) {
                        success.invoke(responseData?.data)
                    }
                }
            })
    }


    fun pullProtocolVersion() {
        getAgreementUpdateInfo { responseData ->
            // 是否有本地的隐私协议
            val localVersion = PrivacyProtocolStorage.getPrivacyProtocolVersion()
            // A stored version that is neither empty nor 0 means an agreement was seen before, so
            // the server's update status is kept. Otherwise no re-confirmation is flagged and the
            // cached title and content are blanked.
            if(!localVersion.isNullOrEmpty() && localVersion != "0"){
                if (responseData != null) {
                    // 储存协议是否更新，这是影响是否需要用户重新勾选的依据
                    PrivacyProtocolStorage.savePrivacyProtocolUpdateStatus("${responseData.updateStatus}")
                    // 储存更新后的协议信息
                    responseData.protocolInfo?.let {
                        it.title?.let { t ->
                            PrivacyProtocolStorage.savePrivacyProtocolUpdateTitle(t)
                        }
                        it.content?.let { c ->
                            PrivacyProtocolStorage.savePrivacyProtocolUpdateContent(c)
                        }
                    }
                }
            }else{
                PrivacyProtocolStorage.savePrivacyProtocolUpdateStatus("0")
                PrivacyProtocolStorage.savePrivacyProtocolUpdateTitle("")
                PrivacyProtocolStorage.savePrivacyProtocolUpdateContent("")
            }


            // 储存协议最新的版本号
            responseData?.version?.let {
                PrivacyProtocolStorage.savePrivacyProtocolVersion(it)
            }

        }
    }

}
