/*
 * Drives a document reader screen through IReadDocumentView: it fetches file info for a resource
 * over HTTP and downloads a file by URL, reporting loading, success and failure to the view.
 * download first checks DownloadManager's record for the URL and, if the file looks complete,
 * gives its path straight to the view; otherwise it starts the download and registers a listener
 * for that URL. Failures reach requestResourceInfoFailed with 1 for the info request and 2 for the
 * download. onDestory should run when the screen goes away.
 */
package com.lorvavik.prepare.release.presenter

import android.content.Context

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.lorvavik.downloadlib.DownloadManager
import com.lorvavik.downloadlib.StateListener
import com.lorvavik.downloadlib.meta.MetaModel
import com.lorvavik.phone.commons.account.AccountManger
import com.lorvavik.phone.commons.json.GsonUtils
import com.lorvavik.phone.commons.net.convert.JsonCallback
import com.lorvavik.phone.commons.net.model.BaseResponseWrapper
import com.lorvavik.phone.commons.resource.beans.ReadDocumentBean
import com.lorvavik.prepare.beans.FileInfoBean
import com.lorvavik.prepare.net.Urls
import com.lorvavik.prepare.release.view.IReadDocumentView
import com.orhanobut.logger.Logger

class CoursewarePresenter(private var context: Context, var readDocumentView: IReadDocumentView) {
    private val TAG:String? = CoursewarePresenter::class.java.simpleName

    /**
     * Body of the data field sent to the resource info endpoint; both values come straight from
     * the ReadDocumentBean.
     */
    data class ResourceInfoReqBean(var resId: String?,var resType: String?)

    fun download(resUrl: String) {
        val metaModel = DownloadManager.getInstance().get(resUrl)
        metaModel?.let {
            it.file?.let { file ->
                val exists = file.exists()
                Logger.t(TAG).d("file.length=" + file.length() + ";start=" + metaModel.start)
                // 认为是已完成状态，避免重复下载
                if (exists && file.length() > 0 && metaModel.start > 0 && metaModel.start == metaModel.total) {
                    readDocumentView.downLoadFinish(file.absolutePath)
                    return
                }
            }
        }

        DownloadManager.getInstance().start(resUrl)
        /**
         * showLoading is reached only on this path; the early return above goes straight to
         * downLoadFinish with no loading state.
         */
        readDocumentView.showLoading()
        DownloadManager.getInstance().setDownloadListener(resUrl, object : StateListener {
            override fun onStart(metaModel: MetaModel) {
                Logger.t(TAG).d("onStart")
            }

            override fun onStopping(metaModel: MetaModel) {
                Logger.t(TAG).d("onStopping")
            }

            override fun onStopped(metaModel: MetaModel) {
                Logger.t(TAG).d("onStopped")
            }

            override fun onDownloading(metaModel: MetaModel) {
                // Percent is start over total times 100, e.g. 512 of 2048 gives 25.0; because the
                // division is in Double, a total of 0 gives NaN or Infinity in the log rather than
                // an exception. The value is only logged, never sent to the view.
                val progress = metaModel.start.toDouble() / metaModel.total.toDouble() * 100
                Logger.t(TAG).d("download percent is $progress")
            }

            override fun onSuccess(metaModel: MetaModel) {
                readDocumentView.downLoadFinish(metaModel.file.absolutePath)
                Logger.t(TAG).d("onSuccess")
            }

            override fun onFail(metaModel: MetaModel, throwable: Throwable) {
                Logger.t(TAG).d("onFail+throwable=$throwable")
                // Code 2 marks a download failure, as opposed to code 1 from getCourseWareInfo.
                readDocumentView.requestResourceInfoFailed(2)
            }

            override fun onDelete(url: String) {
                Logger.t(TAG).d("onDelete")
            }
        })
    }

    /**
     * 获取课件信息
     */
    fun getCourseWareInfo(readDocumentBean: ReadDocumentBean) {
        val params = hashMapOf<String, Any>()
        params["uId"] = "0"
        params["data"] = ResourceInfoReqBean(readDocumentBean.resId, readDocumentBean.resType)
        readDocumentView.showLoading()
        // Tagged with this presenter so onDestory can cancel the request with cancelTag.
        OkGo.post<BaseResponseWrapper<FileInfoBean>>(Urls.Release.URL_RESOURCE_INFO)
                .tag(this)
                .upJson(GsonUtils.toJson(params))
                .headers("token",AccountManger.getToken() ?: "")
                .execute(object : JsonCallback<BaseResponseWrapper<FileInfoBean>>() {
                    override fun onSuccess(response: Response<BaseResponseWrapper<FileInfoBean>>) {
                        val readDocumentInfo = response.body().data
                        // A response whose data is null is reported as failure 1, the same as a
                        // request error.
                        readDocumentInfo?.let { readDocumentView.requestResourceInfoSuccess(it) } ?: readDocumentView.requestResourceInfoFailed(1)
                    }

                    override fun onError(response: Response<BaseResponseWrapper<FileInfoBean>>) {
                        readDocumentView.requestResourceInfoFailed(1)
                    }
                })
    }

    /**
     * Call when the view goes away: it cancels requests tagged with this presenter and removes
     * download listeners, so their later events no longer reach the view.
     */
    fun onDestory() {
        OkGo.getInstance().cancelTag(this)
        DownloadManager.getInstance().removeAllDownloadListener()
    }
}
