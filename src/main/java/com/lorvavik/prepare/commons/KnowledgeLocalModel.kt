/*
 * Stores and reads the last selected catalog for each user id as JSON in a local cache table,
 * keeping one row per module type. Rows with model 0 hold the entry shared with the remote side,
 * and rows whose model equals moduleType hold the local entry. saveLastKnowledgeCatalog does its
 * queries and writes inside an async cache observer, then tells the optional callback whether any
 * row exists for the user. getLastKnowledgeCatalog reads synchronously through the operator field
 * and prefers the local row over the model 0 row.
 */
package com.lorvavik.prepare.commons

import android.util.Log

import com.lorvavik.cache.CacheModel
import com.lorvavik.cache.OkayCache
import com.lorvavik.cache.async.Publisher
import com.lorvavik.cache.async.observer.ObservableOnSubscribe
import com.lorvavik.cache.filter.ModelFilter
import com.lorvavik.cache.operator.AsyncOperator
import com.lorvavik.cache.operator.CacheOperator
import com.lorvavik.data.dataprovider.annotations.TableField
import com.lorvavik.phone.commons.json.GsonUtils
import com.lorvavik.prepare.beans.LastSelectedCatalogBean
import com.lorvavik.prepare.release.callback.TaskCallback

class KnowledgeLocalModel(var moduleType: Int = 1) {

    /**
     * One cache row: taskId is the auto-increment primary key that getId returns as a string, and
     * rows never report themselves as expired.
     */
    class SystemKnowledgeBean : CacheModel {
        @TableField(value = "id", autoIncrement = true, primaryKey = true)
        var taskId: Int = 0
        var uid: String = ""
        var model: Int = 0
        var data: String = ""

        override fun isExpired(): Boolean {
            return false
        }

        override fun getId(): String {
            return taskId.toString()
        }
    }

    private var operator: CacheOperator<SystemKnowledgeBean, ModelFilter<SystemKnowledgeBean>> = OkayCache.op(SystemKnowledgeBean::class.java)

    fun saveLastKnowledgeCatalog(userId: String, system: LastSelectedCatalogBean, isReomte: Boolean = false, callback: TaskCallback<Boolean>? = null) {
        OkayCache.async(SystemKnowledgeBean::class.java).observer(object : ObservableOnSubscribe<AsyncOperator, Boolean> {
            override fun call(operator: AsyncOperator): Boolean? {
                val list = operator.queryList<SystemKnowledgeBean>("uid", userId)
                // model 0 holds the entry that is shared with the remote side
                if (isReomte) {
                    // When isReomte is set, an existing model 0 row is updated, but no new model 0
                    // row is created here.
                    var remoteItem = list.find { it.model == 0 }
                    if (remoteItem != null)
                        saveCatalogBean(remoteItem, 0, userId, system, operator)
                }
                // The row for moduleType is updated if it exists; otherwise saveCatalogBean adds a
                // new one.
                var localItem = list.find { moduleType == it.model }
                saveCatalogBean(localItem, moduleType, userId, system, operator)
                // The result comes from a second query through the field operator, and it is true
                // when at least one row exists for userId.
                val listChanged = this@KnowledgeLocalModel.operator.queryList("uid", userId)
                return listChanged?.isNotEmpty()
            }
        }).subscribe(object : Publisher<Boolean> {
            override fun subscribe(b: Boolean?) {
                if (callback != null) {
                    callback.call(b!!)
                }
            }
        })
    }

    private fun saveCatalogBean(item: SystemKnowledgeBean?, modelType: Int, userId: String, system: LastSelectedCatalogBean, asyncOperator: AsyncOperator) {
        // A new row is built when nothing matched. Because callers look items up by model, a
        // non-null item normally has the same model and is updated in place with fresh JSON.
        if (item == null || modelType != item.model) {
            val systemKnowledgeBean = SystemKnowledgeBean()
            systemKnowledgeBean.uid = userId
            systemKnowledgeBean.model = modelType
            val data = GsonUtils.toJson(system)
            systemKnowledgeBean.data = data
            operator.add(systemKnowledgeBean)
            Log.i("asyncOperator.add", systemKnowledgeBean.toString())
        } else {
            item.uid = userId
            val data = GsonUtils.toJson(system)
            item.data = data
            asyncOperator.update(item)
            Log.i("asyncOperator.update", item.toString())
        }
    }

    fun getLastKnowledgeCatalog(uid: String): LastSelectedCatalogBean? {
        var bean: LastSelectedCatalogBean? = null
        var list = operator.queryList("uid", uid)
        // If moduleType is 0, both lookups return the same row.
        var localItem = list.find { it.model == moduleType }
        var remoteItem = list.find { it.model == 0 }
        // Example: with rows for model 1 and model 0 and moduleType 1, the model 1 JSON is parsed.
        // With only a model 0 row, that row is parsed, and with neither row, null is returned.
        if (null != localItem && (localItem.uid == uid)) {
            bean = GsonUtils.fromJson<LastSelectedCatalogBean>(localItem.data, LastSelectedCatalogBean::class.java)
        } else if (null != remoteItem && (remoteItem.uid == uid)) {
            bean = GsonUtils.fromJson<LastSelectedCatalogBean>(remoteItem.data, LastSelectedCatalogBean::class.java)
        }
        return bean
    }

}
