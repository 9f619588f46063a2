/*
 * Mutable holder for one selected resource: nullable text fields for file type, name and id, plus
 * two Int type codes that default to zero.
 */
package com.lorvavik.prepare.beans

class ReleaseSelectedBean {
    var fileType: String? = null
    var name: String? = null
    var resId: String? = null
    var resType = 0
    var resRecommendType = 0

    override fun toString(): String {
        return "ResourceBean(fileType=$fileType, name=$name, resId=$resId, resType=$resType,resRecommendType=$resRecommendType)"
    }
}
