/*
 * Lesson package holding a directory name, resource count, package id, statistics and resources;
 * resCount is a separate field, so nothing ties it to the size of resources.
 */
package com.lorvavik.prepare.beans

class LessonsPackageBean {
    var name //  目录名称
            : String? = null
    var resCount //  当前目录下资源个数
            = 0
    var resId //  资源包主键ID
            : String? = null
    var resStatistics //  课程包内容数据
            : kotlin.collections.ArrayList<ResStatisticBean>? = null
    var resources //  当前目录下的资源列表
            : kotlin.collections.ArrayList<ResourceBean>? = null

    override fun toString(): String {
        return "LessonsPackageBean(name=$name, resCount=$resCount, resId=$resId, resStatistics=$resStatistics, resources=$resources)"
    }
}
