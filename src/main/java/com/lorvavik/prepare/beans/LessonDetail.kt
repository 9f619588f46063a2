/*
 * Same five fields as LessonsPackageBean but with read-only List types and no toString.
 */
package com.lorvavik.prepare.beans


class LessonDetail {
    var name //  目录名称
            : String? = null
    var resCount = 0
    var resId //  资源包主键ID
            : String? = null
    var resStatistics: List<ResStatisticBean>? = null
    var resources: List<ResourceBean>? = null
}
