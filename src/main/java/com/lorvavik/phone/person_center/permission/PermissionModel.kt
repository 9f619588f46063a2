/*
 * Sends the permission request and turns the HTTP outcome into ModelListener callbacks. It builds
 * the JSON body first, and OkGo posts it to Urls.User.LOAD_PERMISSION tagged with the caller's
 * tag. JsonCallback parses the reply into a BaseResponseWrapper; success passes the wrapped data
 * on, while errors are split by exception type.
 */
package com.lorvavik.phone.person_center.permission

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.lorvavik.phone.commons.account.AccountManger
import com.lorvavik.phone.commons.net.callback.ModelListener
import com.lorvavik.phone.commons.net.convert.JsonCallback
import com.lorvavik.phone.commons.net.exception.ExceptionHandle
import com.lorvavik.phone.commons.net.exception.ServerException
import com.lorvavik.phone.commons.net.model.BaseResponseWrapper
import com.lorvavik.phone.person_center.net.Urls
import com.lorvavik.phone.person_center.permission.PermissionContract.IPermissionModel

import org.json.JSONObject

class PermissionModel : IPermissionModel {
    override fun loadPermission(tag: Any, token: String, uId: String, listener: ModelListener<PermissionBean>) {
        // The body sent is {"data":{},"uId":"<uid>"}: an empty data object next to the user id.
        val jsonObject = JSONObject()
        val data = JSONObject()
        jsonObject.put("data", data)
        jsonObject.put("uId", uId)
        // 请求头使用当前账号的 token
        OkGo.post<BaseResponseWrapper<PermissionBean>>(Urls.User.LOAD_PERMISSION)
                .tag(tag)
                .headers("token", AccountManger.getToken())
                .upJson(jsonObject)
                .execute(object : JsonCallback<BaseResponseWrapper<PermissionBean>>() {
                    override fun onSuccess(response: Response<BaseResponseWrapper<PermissionBean>>) {
                        // The wrapped data is forwarded as-is, so the listener may receive null.
                        listener.remoteSuccess(response.body().data)
                    }

                    override fun onError(response: Response<BaseResponseWrapper<PermissionBean>>) {
                        // Server-side errors go to onFailedService unchanged; any other exception
                        // is converted by ExceptionHandle into the ApiException that onFailedApi
                        // expects.
                        if (response.exception is ServerException) {
                            listener.onFailedService(response.exception as? ServerException)
                        } else {
                            val exception = ExceptionHandle.handleException(response.exception)
                            listener.onFailedApi(exception)
                        }
                    }
                })
    }
}
