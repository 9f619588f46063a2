/*
 * Tracks whether a resource is in the current user's publish task list and toggles its membership.
 * onCheck and onChangeData both load the list from PublishTaskManage for the user id returned by
 * AccountManger. They then push the list, or an edited copy of it, to a single replaceable
 * listener. onChangeData removes a resource that is already listed and otherwise adds it while the
 * list holds fewer than 20 entries.
 */
package com.lorvavik.prepare.detail

import android.content.Context

import com.lorvavik.phone.commons.account.AccountManger
import com.lorvavik.phone.commons.resource.beans.Resource
import com.lorvavik.prepare.R
import com.lorvavik.prepare.release.PublishTaskManage
import com.lorvavik.teacher.phone.widgets.library.toast.ToastCompat

class DetailReleaseController {

    /**
     * Holds one callback at a time, starting as a no-op; each successful check or change passes it
     * the current list.
     */
    var onPublishListChangeListener: (resources: List<Resource>?) -> Unit = {}

    /**
     * The JVM name avoids a clash with the setter the compiler generates for the var above.
     */
    @JvmName("listenPublishListChange")
    fun setOnPublishListChangeListener(listener: (resources: List<Resource>?) -> Unit) {
        onPublishListChangeListener = listener
    }

    val addSuccess = 101
    val deleteSuccess = 102
    val noChange = 100

    /**
     * With no user id this returns false and the listener is not called.
     */
    fun onCheck(resourceId:String):Boolean{
        val uid = AccountManger.getUid()
        if (uid != null){
            val taskList = PublishTaskManage.getResourceTaskList(uid)
            onPublishListChangeListener.invoke(taskList)
            return isInReleaseList(resourceId, taskList)
        }
        return false
    }

    fun onChangeData(context: Context,resource: Resource){
        // A missing user id, id or resId skips the block and shows the failure toast through the
        // elvis branch.
        AccountManger.getUid()?.takeIf { resource.id != null && resource.resId != null }?.let {
            val taskList = PublishTaskManage.getResourceTaskList(it)
            if (isInReleaseList(resource.resId!!,taskList)){
                // The listener gets a mutable copy, and remove relies on Resource equality to drop
                // the entry.
                val list = ArrayList<Resource>()
                taskList?.let { task ->
                    list.addAll(task)
                }
                PublishTaskManage.removeResourceTask(resource)
                list.remove(resource)
                onPublishListChangeListener.invoke(list)
            }else{
                val list = ArrayList<Resource>()
                taskList?.let { task ->
                    list.addAll(task)
                }
                // With 20 entries, 20 + 1 > 20, so a toast is shown and the unchanged copy is
                // still sent; with 19, the resource is added.
                if ((taskList?.size?:0) + 1 > 20){
                    ToastCompat.customToast(context.applicationContext,context.getString(R.string.lesson_release_max_count))
                } else{
                    list.add(resource)
                    PublishTaskManage.addResourceTask(resource)
                }
                onPublishListChangeListener.invoke(list)
            }
        }?:ToastCompat.customToast(context,R.string.lesson_add_release_failure)
    }

    /**
     * Does a linear scan by resId; a null or empty list gives false.
     */
    fun isInReleaseList(resourceId:String,resources:List<Resource>?):Boolean{
        resources?.let {
            if (it.isNotEmpty()){
                for (item in it){
                    if (item.resId == resourceId){
                        return true
                    }
                }
                return false
            }
            return false
        }
        return false
    }

    fun removePublishListChangeListener() {
        onPublishListChangeListener = {}
    }
}
