/*
 * Connects an IOpenFileView to OpenFileModel: getResource starts a detail request and forwards its
 * success or failure straight to the view. onDestroy cancels by the model instance, which is the
 * same tag the model puts on its request, so it has to be called when the view goes away.
 */
package com.lorvavik.prepare.multimedia.presenters

import android.app.Activity

import com.lzy.okgo.OkGo
import com.lorvavik.prepare.multimedia.basemedia.IModelListener
import com.lorvavik.prepare.multimedia.basemedia.IOpenFileView
import com.lorvavik.prepare.multimedia.beans.SourceBean
import com.lorvavik.prepare.multimedia.model.OpenFileModel

class OpenFilePresenter(var activity: Activity, var openFileView: IOpenFileView) {

    val openFileModel = OpenFileModel(activity)

    fun getResource(resId: String, resType: String) {
        openFileModel.getResourceDetail(resId, resType, object :IModelListener<SourceBean>{
            override fun onSuccess(data: SourceBean) {
                openFileView.ongetResourceSuccess(data)
            }

            override fun onFailed(msg: String) {
                openFileView.ongetResourceFail(msg)
            }
        })
    }

    fun onDestroy() {
        OkGo.cancelTag(OkGo.getInstance().okHttpClient, openFileModel)
    }
}
