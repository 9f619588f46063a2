/*
 * Fields for a favorite request; operatorType defaults to 1.
 */
package com.lorvavik.prepare.recommend.observe

class ReqFavoriteParam{
    var systemId:Int = 0
    var resId:String = ""
    var resType:Int = 0
    var directoryId:Int = 0
    // 操作类型
    var operatorType:Int = 1
}
