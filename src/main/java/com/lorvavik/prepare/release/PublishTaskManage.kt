/*
 * Stores Resource tasks through OkayCache, matching records by their uid and resId pair. Each
 * write method builds a call block that looks up the matching stored row and then adds, updates or
 * deletes it. Whatever that block returns goes to a Publisher, which forwards it to the optional
 * TaskCallback. Only getResourceTaskList returns its result directly instead of through a
 * callback. registerObserver attaches a lifecycle-bound observer for Resource to the same cache.
 */
package com.lorvavik.prepare.release

import androidx.lifecycle.LifecycleOwner
import com.lorvavik.cache.OkayCache
import com.lorvavik.cache.async.Publisher
import com.lorvavik.cache.async.observer.ObservableOnSubscribe
import com.lorvavik.cache.operator.AsyncOperator
import com.lorvavik.cache.observer.ModelObserver
import com.lorvavik.phone.commons.resource.beans.Resource
import com.lorvavik.prepare.release.callback.TaskCallback

object PublishTaskManage {

    /**
     * Returns every stored Resource whose uid column equals uid. The declared result can be null.
     */
    fun getResourceTaskList(uid: String?): List<Resource>? {
        return OkayCache.op(Resource::class.java).queryList { queryObj ->
            queryObj.queryList(Resource::class.java, "uid=?", arrayOf(uid), null)
        }
    }

    /**
     * This is an upsert keyed on uid plus resId. Calling it twice with the same pair updates the
     * first row instead of adding a second one.
     */
    fun addResourceTask(resource: Resource, callback: TaskCallback<Resource>? = null) {
        OkayCache.async(Resource::class.java).observer(object :
            ObservableOnSubscribe<AsyncOperator, Resource> {
            override fun call(operator: AsyncOperator): Resource {
                val first = operator.query { query ->
                    query.query(Resource::class.java, "uid=? and resId=?", resource.uid, resource.resId)
                }
                // An already stored task is updated in place, keeping its id as task id
                if (first != null) {
                    resource.taskId = first.getId().toInt()
                    operator.update(resource)
                } else {
                    operator.add(resource)
                }
                // The caller's own instance is returned, so the callback receives the object that
                // was passed in, not a freshly read copy.
                return resource
            }
        }).subscribe(object :
            Publisher<Resource> {
            override fun subscribe(t: Resource?) {
                callback?.call(t)
            }
        })
    }

    /**
     * Applies the same upsert as addResourceTask to each item inside one call block. The callback
     * receives every input in input order, whether it was added or updated, and an empty input
     * yields an empty list.
     */
    fun applyBatchAddResourceTask(resources: List<Resource>, callback: TaskCallback<List<Resource>>? = null) {
        OkayCache.async(Resource::class.java).observer(object :
            ObservableOnSubscribe<AsyncOperator, List<Resource>> {
            override fun call(operator: AsyncOperator): List<Resource> {
                val result = mutableListOf<Resource>()
                for (res in resources) {
                    val first = operator.query { query ->
                        query.query(Resource::class.java, "uid=? and resId=?", res.uid, res.resId)
                    }
                    if (first != null) {
                        res.taskId = first.getId().toInt()
                        operator.update(res)
                    } else {
                        operator.add(res)
                    }
                    result.add(res)
                }
                return result
            }
        }).subscribe(object :
            Publisher<List<Resource>> {
            override fun subscribe(t: List<Resource>?) {
                callback?.call(t)
            }
        })
    }

    /**
     * The callback receives the stored record that was found and deleted, or null when no row
     * matched. It never receives the passed-in resource.
     */
    fun removeResourceTask(resource: Resource, callback: TaskCallback<Resource>? = null) {
        OkayCache.async(Resource::class.java).observer(object :
            ObservableOnSubscribe<AsyncOperator, Resource> {
            override fun call(operator: AsyncOperator): Resource? {
                val first = operator.query { query ->
                    query.query(Resource::class.java, "uid=? and resId=?", resource.uid, resource.resId)
                }
                if (first != null) {
                    // Deletion goes by the stored row's id, not by any id carried on the argument.
                    operator.delete(first.getId())
                }
                return first
            }
        }).subscribe(object :
            Publisher<Resource> {
            override fun subscribe(t: Resource?) {
                callback?.call(t)
            }
        })
    }

    /**
     * Only items that were found in the store appear in the result, and they appear as their
     * stored copies. The list can therefore be shorter than resources, and it is empty when
     * nothing matched.
     */
    fun applyBatchRemoveResourceTask(resources: List<Resource>, callback: TaskCallback<List<Resource>>? = null) {
        OkayCache.async(Resource::class.java).observer(object :
            ObservableOnSubscribe<AsyncOperator, List<Resource>> {
            override fun call(operator: AsyncOperator): List<Resource> {
                val result = mutableListOf<Resource>()
                for (res in resources) {
                    val first = operator.query { query ->
                        query.query(Resource::class.java, "uid=? and resId=?", res.uid, res.resId)
                    }
                    if (first != null) {
                        operator.delete(first.getId())
                        result.add(first)
                    }
                }
                return result
            }
        }).subscribe(object :
            Publisher<List<Resource>> {
            override fun subscribe(t: List<Resource>?) {
                callback?.call(t)
            }
        })
    }

    /**
     * Deletes every stored row for uid one by one inside a single call block, then hands the
     * deleted records to the callback.
     */
    fun clearResourceTaskByUid(uid: String?, callback: TaskCallback<List<Resource>>? = null) {
        OkayCache.async(Resource::class.java).observer(object :
            ObservableOnSubscribe<AsyncOperator, List<Resource>> {
            override fun call(operator: AsyncOperator): List<Resource> {
                val list = mutableListOf<Resource>()
                val queryList = operator.queryList { queryObj ->
                    queryObj.queryList(Resource::class.java, "uid=? ", arrayOf(uid), null)
                }
                // A null query result and null entries are skipped. When nothing matches, the
                // callback gets an empty list rather than null.
                if (queryList != null) {
                    for (res in queryList){
                        if (res != null) {
                            operator.delete(res.getId())
                            list.add(res)
                        }
                    }
                }

                return list
            }
        }).subscribe(object :
            Publisher<List<Resource>> {
            override fun subscribe(t: List<Resource>?) {
                callback?.call(t)
            }
        })
    }

    /**
     * Registers observer with OkayCache for the Resource type, tied to lifecycleOwner. The final
     * false flag is passed through unchanged.
     */
    fun registerObserver(lifecycleOwner: LifecycleOwner, observer: ModelObserver<Resource>) {
        OkayCache.registerObserver(lifecycleOwner, Resource::class.java, observer, false)
    }
}
