/*
 * Maps each action to its latest Badge, and modifyBadge overwrites any earlier entry.
 */
package com.lorvavik.badge.core

class BadgeDataSet(private val dataSet: HashMap<String, Badge> = HashMap()) {

    fun modifyBadge(action: String, badge: Badge) {
        dataSet[action] = badge
    }

    fun getBadge(action: String): Badge? {
        return dataSet[action]
    }

}
