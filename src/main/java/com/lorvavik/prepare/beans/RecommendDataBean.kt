/*
 * One recommended item: the resource's own id, name, type and flags, the recommendation's name and
 * type codes, and a nested list of ResourceBean entries.
 */
package com.lorvavik.prepare.beans

import java.util.ArrayList

class RecommendDataBean {
    var fileType: String? = null
    var formType = 0 // 形式
    var isFavorite //  资源是否被收藏，true被收藏，false未收藏
            = false
    var isMine //  是否是我的资源
            = false
    var name: String? = null
    var recommendName: String? = null
    var recommendReasonType = 0
    var recommendType = 0
    var resId: String? = null
    var resType //  资源类型
            = 0
    var resources: ArrayList<ResourceBean>? = null

    /**
     * toString leaves out formType, isMine and recommendReasonType.
     */
    override fun toString(): String {
        return "RecommendDataBean(fileType=$fileType, isFavorite=$isFavorite, name=$name, recommendName=$recommendName, recommendType=$recommendType, resId=$resId, resType=$resType, resources=$resources)"
    }
}
