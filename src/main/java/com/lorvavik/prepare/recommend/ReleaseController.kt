/*
 * Keeps an in-memory list of resources the current user has picked for release, and mirrors each
 * add or remove into PublishTaskManage. loadLocalData refills the list from PublishTaskManage for
 * the current uid and passes it to dataChangeListener. onChangeData sends a recommendation to
 * either the single-item toggle or the batch toggle, chosen by recommendType. Both toggles remove
 * the item or items when already present and otherwise add them, capped at 20 entries, with a
 * toast when the cap or an empty batch stops them. The toggles edit releaseData without calling
 * the listener, while the insert, delete and update hooks reload instead.
 */
package com.lorvavik.prepare.recommend

import android.content.Context
import com.lorvavik.phone.commons.account.AccountManger
import com.lorvavik.phone.commons.resource.beans.Resource
import com.lorvavik.prepare.R
import com.lorvavik.prepare.beans.RecommendDataBean
import com.lorvavik.prepare.beans.ResourceBean
import com.lorvavik.prepare.release.PublishTaskManage
import com.lorvavik.teacher.phone.widgets.library.toast.ToastCompat

class ReleaseController {


    private val releaseData = ArrayList<Resource>()

    /**
     * When there is no uid, nothing is cleared and the listener is not called. A null task list
     * still clears releaseData and notifies with an empty list.
     */
    fun loadLocalData() {
        AccountManger.getUid()?.let {
            val resourceTaskList = PublishTaskManage.getResourceTaskList(it)
            resourceTaskList?.isEmpty()
            releaseData.clear()
            resourceTaskList?.let {
                releaseData.addAll(it)
            }
            onDataChange()
        }
    }

    fun onChangeData(context: Context, recommendDataBean: RecommendDataBean) {
        // Types 1 and 2 go to the single-item toggle and type 3 to the batch toggle using
        // resources. Any other type only shows a toast.
        when (recommendDataBean.recommendType) {
            1, 2 -> {
                addResource(context, recommendDataBean)
            }
            3 -> {
                addResource(context, recommendDataBean.resources)
            }
            else -> {
                ToastCompat.customToast(context, R.string.prepare_lessons_no_recommendType)
            }
        }
    }

    /**
     * The listener receives the releaseData list itself rather than a copy, so a listener that
     * keeps the reference also sees later toggles.
     */
    var dataChangeListener: (ArrayList<Resource>) -> Unit = {}

    private fun onDataChange() {
        dataChangeListener(releaseData)
    }


    /**
     * These three hooks all resync by reloading from PublishTaskManage, whatever resource is
     * passed.
     */
    fun insertResource(resouce: Resource?) {
        loadLocalData()
    }

    fun delResource(resource: Resource?) {
        loadLocalData()
    }

    fun uodateResource(resource: Resource?) {
        loadLocalData()
    }

    private fun addResource(context: Context, data: ArrayList<ResourceBean>?) {
        if (data.isNullOrEmpty()) {
            ToastCompat.customToast(context, R.string.lesson_add_release_failure_empty)
            return
        }
        // 判断是否全部移除状态
        var count = 0
        // Counts how many batch ids are already in releaseData. For example, 3 beans with all 3
        // present gives 3, so the whole batch is removed. With 2 of the 3 present, the branch
        // below adds only the one missing bean.
        data.forEach { bean ->
            releaseData.forEach {
                if (bean.resId == it.resId) {
                    count++
                }
            }
        }
        val allSelected = count == data.size
        if (allSelected) {
            // 全部移除
            val resultList = data.map { resourceBean ->
                Resource().let { resource ->
                    resource.resId = resourceBean.resId
                    resource.name = resourceBean.name
                    resource.fileType = resourceBean.fileType
                    resource.resType = resourceBean.resType
                    resource.isMine = resourceBean.isMine
                    resource.isFavorite = resourceBean.isFavorite
                    resource.uid = AccountManger.getUid()
                    resource
                }
            }
            releaseData.removeAll(resultList)
            PublishTaskManage.applyBatchRemoveResourceTask(resultList)
        } else {
            // A bean with a null resId is skipped.
            val resultList = data.filter { it.resId != null && !inReleaseData(it.resId!!) }.map { resourceBean ->
                Resource().let { resource ->
                    resource.resId = resourceBean.resId
                    resource.name = resourceBean.name
                    resource.fileType = resourceBean.fileType
                    resource.resType = resourceBean.resType
                    resource.isMine = resourceBean.isMine
                    resource.isFavorite = resourceBean.isFavorite
                    resource.uid = AccountManger.getUid()
                    resource
                }
            }
            // The cap is checked against the whole new set. With 18 entries and 3 new ones, 21 >
            // 20, so none are added, not even the first two.
            if (resultList.size + releaseData.size > 20) {
                ToastCompat.customToast(context.applicationContext, context.getString(R.string.lesson_release_max_count), 0)
                return
            }
            releaseData.addAll(resultList)
            PublishTaskManage.applyBatchAddResourceTask(resultList)
        }
    }

    /**
     * Matches by resId; this is how a mixed batch adds only the ids not yet listed.
     */
    private fun inReleaseData(id: String): Boolean {
        return releaseData.any { it.resId.equals(id) }
    }

    private fun addResource(context: Context, item: RecommendDataBean) {
        // 判断是否已经添加
        val any = releaseData.any { it.resId.equals(item.resId) }
        // The id is already present, so this call acts as a deselect. The Resource built here is
        // passed to both releaseData.remove and removeResourceTask.
        if (any) {
            val resource = Resource().apply {
                resId = item.resId
                name = item.name
                // Types 1 and 2 force a fixed fileType and resType. Any other type keeps the
                // bean's own values.
                when (item.recommendType) {
                    1 -> {
                        fileType = "ppt"
                        resType = 1
                    }
                    2 -> {
                        fileType = "simul"
                        resType = 2
                    }
                    else -> {
                        fileType = item.fileType
                        resType = item.resType
                    }
                }
                uid = AccountManger.getUid()
                isMine = item.isMine
                isFavorite = item.isFavorite
            }
            releaseData.remove(resource)
            PublishTaskManage.removeResourceTask(resource)
        } else {
            // Adding one more would exceed 20, so only the toast is shown and nothing changes.
            if (releaseData.size + 1 > 20) {
                ToastCompat.customToast(context.applicationContext, context.getString(R.string.lesson_release_max_count), 0)
                return
            }
            val resource = Resource().apply {
                resId = item.resId
                name = item.name
                when (item.recommendType) {
                    1 -> {
                        fileType = "ppt"
                        resType = 1
                    }
                    2 -> {
                        fileType = "simul"
                        resType = 2
                    }
                    else -> {
                        fileType = item.fileType
                        resType = item.resType
                    }
                }
                uid = AccountManger.getUid()
                isMine = item.isMine
                isFavorite = item.isFavorite
            }
            releaseData.add(resource)
            PublishTaskManage.addResourceTask(resource)
        }
    }

    private fun convertRecommendType(isMine: Boolean, isFavorite: Boolean): Int {
        return if (isMine || isFavorite) 1 else 2
    }
}
