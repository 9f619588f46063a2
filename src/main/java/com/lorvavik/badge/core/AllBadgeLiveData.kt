/*
 * Keeps every badge in one process-wide LiveData whose value is a single BadgeDataSet that is
 * changed in place and published again.
 */
package com.lorvavik.badge.core

import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

class AllBadgeLiveData private constructor() : MutableLiveData<BadgeDataSet>() {

    companion object {

        private var sInstance: AllBadgeLiveData? = null

        @Synchronized
        fun get(): AllBadgeLiveData {
            sInstance = if (sInstance != null) sInstance else AllBadgeLiveData()
            return sInstance!!
        }
    }

    fun observeByAction(
        owner: LifecycleOwner,
        action: String,
        changeListener: (badge: Badge) -> Unit
    ) {
        // The observer receives the whole set, so the listener runs after any action changes once
        // this action has an entry.
        super.observe(owner, Observer {
            it?.getBadge(action)?.run {
                changeListener.invoke(this)
            }
        })
    }

    private var pendingSet: BadgeDataSet? = null

    @Synchronized
    fun modifyBadge(action: String, badge: Badge) {
        // Later calls keep changing the same pendingSet object, so if several postValue calls
        // merge, the last one still carries every change.
        val badgeDataSet = pendingSet ?: get().value ?: BadgeDataSet()
        pendingSet = badgeDataSet
        badgeDataSet.modifyBadge(action, badge)

        if (Looper.myLooper() == Looper.getMainLooper()) {
            value = badgeDataSet
        } else {
            postValue(badgeDataSet)
        }
    }
}
