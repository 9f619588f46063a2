/*
 * Mutable request holder for recommendation queries; defaults are directoryId -1, pageNum 1,
 * recommendType 1, other fields 0.
 */
package com.lorvavik.prepare.beans

class RecommendDataReqBean {
    var resFrom: Int = 0
    var systemId: Int = 0
    var directoryId: Int = -1
    var pageNum: Int = 1
    var recommendType: Int = 1
}
