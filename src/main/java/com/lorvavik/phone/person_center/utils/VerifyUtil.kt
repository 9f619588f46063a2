/*
 * Keeps one CountDownBean in OkayCache as a shared value. The getter returns the first stored row,
 * or CountDownBean(0L, 0) when the query gives null or an empty list. The setter deletes every
 * stored row by id before adding the new one, so reads return the last value set.
 */
package com.lorvavik.phone.person_center.utils

import com.lorvavik.cache.OkayCache
import com.lorvavik.phone.person_center.beans.CountDownBean

class VerifyUtil {
    companion object {
        private val operator = OkayCache.op(CountDownBean::class.java)
        var countMills: CountDownBean
            get() {
                return operator.queryList(null, null)?.let {
                    if (it.isEmpty()) return CountDownBean(0L, 0)
                    return it.first()
                } ?: CountDownBean(0L, 0)
            }
            set(value) {
                operator.queryList(null, null)?.also {
                    if (it.isNotEmpty()) {
                        it.forEach { item ->
                            operator.delete(item.id)
                        }
                    }
                }
                operator.add(value)
            }
    }
}
