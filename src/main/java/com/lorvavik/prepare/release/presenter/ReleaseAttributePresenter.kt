/*
 * Sends a course or a task to be published and asks the server for the remote permission flag,
 * reporting each outcome to an IReleaseAttribute view. Every request posts a JSON map with a uId
 * of "0", the publish calls adding their request bean under "data", and carries the stored token
 * as a header, empty when none is stored. All requests are tagged with the presenter, so onDestroy
 * cancels them together.
 */
package com.lorvavik.prepare.release.presenter

import android.app.Activity
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.lorvavik.phone.commons.account.AccountManger
import com.lorvavik.phone.commons.json.GsonUtils
import com.lorvavik.phone.commons.net.convert.JsonCallback
import com.lorvavik.phone.commons.net.exception.ExceptionHandle
import com.lorvavik.phone.commons.net.model.BaseResponseWrapper
import com.lorvavik.prepare.beans.PublishCourseReqBean
import com.lorvavik.prepare.beans.PublishTaskReqBean
import com.lorvavik.prepare.net.Urls
import com.lorvavik.prepare.release.view.IReleaseAttribute
import com.lorvavik.teacher.phone.widgets.library.toast.ToastCompat

/**
 * Toasts require releaseAttributeView to be an Activity; the casts throw otherwise.
 */
class ReleaseAttributePresenter(var releaseAttributeView: IReleaseAttribute) {

    fun releaseCourse(publishCourseReqBean: PublishCourseReqBean) {
        var map = HashMap<String, Any>()
        map["data"] = publishCourseReqBean
        map["uId"] = "0";
        // The loading state starts before the post, so the view needs releaseSuccess or
        // releaseError, or its own handling, to leave it.
        releaseAttributeView.startLoading()

        OkGo.post<BaseResponseWrapper<PublicResult>>(Urls.Release.URL_PUBLISH_LESSON)
                .tag(this)
                .upJson(GsonUtils.toJson(map))
                .headers("token", AccountManger.token ?: "")
                .execute(object : JsonCallback<BaseResponseWrapper<PublicResult>>() {
                    override fun onSuccess(response: Response<BaseResponseWrapper<PublicResult>>) {

                        response.body().data.run {
                            // A response with isSuccess false calls neither releaseSuccess nor
                            // releaseError; the view only gets a toast, and not even that when
                            // reasons is null.
                            if (isSuccess) {
                                releaseAttributeView.releaseSuccess()
                            } else {
                                this.reasons?.let {
                                    ToastCompat.toast(releaseAttributeView as Activity, it)
                                }
                            }
                        }
                    }

                    override fun onError(response: Response<BaseResponseWrapper<PublicResult>>) {
                        // Unlike GradePresenter, every error is toasted here, a ServerException
                        // included.
                        releaseAttributeView.releaseError()

                        // Turns the raw exception into a message fit for display.
                        val exception = ExceptionHandle.handleException(response.exception)

                        ToastCompat.toast(releaseAttributeView as Activity, exception.displayMessage)
                    }
                })
    }

    /**
     * Follows the same flow as releaseCourse; only the endpoint and the request bean differ.
     */
    fun releaseTask(publishTaskReqBean: PublishTaskReqBean) {
        var map = HashMap<String, Any>()
        map["data"] = publishTaskReqBean
        map["uId"] = "0";
        releaseAttributeView.startLoading()

        OkGo.post<BaseResponseWrapper<PublicResult>>(Urls.Release.URL_PUBLISH_TASK)
                .tag(this)
                .upJson(GsonUtils.toJson(map))
                .headers("token", AccountManger.token ?: "")
                .execute(object : JsonCallback<BaseResponseWrapper<PublicResult>>() {
                    override fun onSuccess(response: Response<BaseResponseWrapper<PublicResult>>) {

                        response.body().data.run {
                            if (isSuccess) {
                                releaseAttributeView.releaseSuccess()
                            } else {
                                this.reasons?.let {
                                    ToastCompat.toast(releaseAttributeView as Activity, it)
                                }
                            }
                        }
                    }

                    override fun onError(response: Response<BaseResponseWrapper<PublicResult>>) {
                        releaseAttributeView.releaseError()

                        val exception = ExceptionHandle.handleException(response.exception)

                        ToastCompat.toast(releaseAttributeView as Activity, exception.displayMessage)
                    }
                })
    }

    /**
     * Sends no loading callback; the view hears back only through remotePermission.
     */
    fun requestRemoteLivePermission() {
        var map = HashMap<String, Any>()
        map["uId"] = "0";

        OkGo.post<BaseResponseWrapper<Permission>>(Urls.Release.URL_REMOTE_PERMISSION)
                .tag(this)
                .upJson(GsonUtils.toJson(map))
                .headers("token", AccountManger.token ?: "")
                .execute(object : JsonCallback<BaseResponseWrapper<Permission>>() {
                    override fun onSuccess(response: Response<BaseResponseWrapper<Permission>>) {

                        response.body().data.run {
                            // isDistance is passed straight through as the permission answer.
                            releaseAttributeView.remotePermission(isDistance)
                        }
                    }

                    override fun onError(response: Response<BaseResponseWrapper<Permission>>) {
                        // A failed request reports false, the same as a denied answer, and shows
                        // no toast.
                        releaseAttributeView.remotePermission(false)
                    }
                })
    }

    fun onDestroy() {
        // Cancels any publish or permission request still pending for this presenter.
        OkGo.getInstance().cancelTag(this)
    }

    class PublicResult {
        /**
         * Chooses between releaseSuccess and the reasons toast.
         */
        var isSuccess = false
        /**
         * Server text shown when isSuccess is false; when null, nothing is shown.
         */
        var reasons: String? = null
    }

    class Permission {
        /**
         * Read by requestRemoteLivePermission and handed to the view unchanged.
         */
        var isDistance = false
    }
}
