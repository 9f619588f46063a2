/*
 * Loads one page of class entries at a time from the grade endpoint and hands each page to an
 * IGradeView. The page count from each successful response is stored in totalPage, so later
 * loadData calls can stop past the last page without sending a request. Every request is tagged
 * with the presenter, which lets onDestroy cancel whatever is still pending.
 */
package com.lorvavik.prepare.release.presenter

import android.app.Activity
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpHeaders
import com.lzy.okgo.model.Response
import com.lorvavik.phone.commons.account.AccountManger
import com.lorvavik.phone.commons.json.GsonUtils
import com.lorvavik.phone.commons.net.convert.JsonCallback
import com.lorvavik.phone.commons.net.exception.ExceptionHandle
import com.lorvavik.phone.commons.net.exception.ServerException
import com.lorvavik.phone.commons.net.model.BaseResponseWrapper
import com.lorvavik.prepare.beans.ClassInfo
import com.lorvavik.prepare.net.Urls
import com.lorvavik.prepare.release.view.IGradeView
import com.lorvavik.teacher.phone.widgets.library.toast.ToastCompat

class GradePresenter(var gradeView: IGradeView) {
    /**
     * Stays 0 until a response with data arrives; 0 means the page count is unknown, so no page is
     * refused.
     */
    var totalPage = 0

    fun loadData(loadPage: Int) {
        // With totalPage 3, loadPage 4 ends here with noMore; with totalPage 0, any page is
        // requested.
        if (1 <= totalPage && loadPage > totalPage) {
            gradeView.noMore()
        } else {
            var reqBean = GradeReqBean()
            reqBean.pageNum = loadPage
            reqBean.classType = 11
            var map = HashMap<String, Any>()
            // Throws if no uid is stored, while a missing token is sent as an empty header
            // instead.
            map["uId"] = AccountManger.uid!!
            map["data"] = reqBean
            val headers = HttpHeaders()

            headers.put("token", AccountManger.token ?: "")

            // Only the first page shows the loading state; later pages load without it.
            if (loadPage == 1) {
                gradeView.startLoading()
            }

            OkGo.post<BaseResponseWrapper<ClassInfoList>>(Urls.Release.URL_GET_GRADE)
                    .tag(this)
                    .upJson(GsonUtils.toJson(map))
                    .headers(headers)
                    .execute(object : JsonCallback<BaseResponseWrapper<ClassInfoList>>() {
                        override fun onSuccess(response: Response<BaseResponseWrapper<ClassInfoList>>) {

                            // A null data block skips this update and falls through to noData.
                            response.body().data?.run {
                                totalPage = pageCount
                                classInfo?.run {
                                    gradeView.success(this, loadPage)
                                }

                                // Also true when pageCount is 0, so a single-page result reports
                                // noMore right after success.
                                if (totalPage <= loadPage) {
                                    gradeView.noMore()
                                }
                            }

                            // Only a non-empty list returns early; an empty or missing list
                            // reaches noData even on page 2 or later, after success has already
                            // received that empty list.
                            response.body().data?.classInfo?.let {
                                if (it.size > 0) {
                                    return
                                }
                            }

                            gradeView.noData()
                        }

                        override fun onError(response: Response<BaseResponseWrapper<ClassInfoList>>) {
                            // Reports the last page that loaded: a failed page 3 gives 2, a failed
                            // page 1 gives 1.
                            if (loadPage > 1) {
                                gradeView.error(loadPage - 1)
                            } else {
                                gradeView.error(loadPage)
                            }

                            // A ServerException gets no toast here; other failures are turned into
                            // a display message.
                            if (response.exception !is ServerException) {
                                val exception = ExceptionHandle.handleException(response.exception)

                                // The view must be an Activity, or this cast throws.
                                ToastCompat.toast(gradeView as Activity, exception.displayMessage)
                            }
                        }
                    })
        }
    }

    fun onDestroy() {
        OkGo.getInstance().cancelTag(this)
    }

    class ClassInfoList {
        /**
         * Read into totalPage on every successful response.
         */
        var pageCount = 0
        var classInfo: ArrayList<ClassInfo>? = null
    }

    class GradeReqBean {
        /**
         * Sent under "data" in the request body.
         */
        var pageNum = 0
        var classType = 0
    }

}
