/*
 * One resource entry in the publish requests, with a string type code and three integer fields,
 * all null or zero by default.
 */
package com.lorvavik.prepare.beans

class PublishResource {
    var fileType //  资源类型码
            : String? = null
    /**
     * Here resId is an Int, while FileInfoBean and RecommendDataBean hold it as a String.
     */
    var resId //  资源主键ID
            = 0
    var resRecommendType //  推荐资源类型
            = 0
    var resType //  资源内容来源
            = 0

    override fun toString(): String {
        return "PublishResource(fileType=$fileType, resId=$resId, resRecommendType=$resRecommendType, resType=$resType)"
    }
}
