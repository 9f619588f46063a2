/*
 * Mutable holder for one resource entry with three Boolean flags, all false by default; its
 * toString prints every field except isSelected.
 */
package com.lorvavik.prepare.beans

class ResourceBean {
    var fileType: String? = null
    var name: String? = null
    var resId: String? = null
    var resType = 0
    var isSelected = false
    var isMine = false
    var isFavorite = false
    override fun toString(): String {
        return "ResourceBean(fileType=$fileType, name=$name, resId=$resId, resType=$resType,isMine=$isMine,isFavorite=$isFavorite)"
    }
}
