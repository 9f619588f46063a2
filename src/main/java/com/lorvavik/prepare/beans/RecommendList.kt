/*
 * One page of recommended items, with its page number and page count.
 */
package com.lorvavik.prepare.beans

class RecommendList {
    var pageNum = 0
    var pageCount = 0
    var list: ArrayList<RecommendDataBean>? = null
}
